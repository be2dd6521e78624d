/*
 * Holds a sound resource, a repeat count and a play flag; the fields are private with setters
 * only, so toString is the one way to read them back.
 */
package cn.valbetor.tiny.css.render;

public class Audio {
    private String soundRes;
    private int repeatCount;
    private String isPlay;

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setSoundRes(String soundRes) {
        this.soundRes = soundRes;
    }

    public void setIsPlay(String isPlay) {
        this.isPlay = isPlay;
    }

    @Override
    public String toString() {
        return "Audio{" + "soundRes='" + soundRes + '\'' + ", repeatCount=" + repeatCount + ", IsPlay='" + isPlay + '\''
                + '}';
    }
}
