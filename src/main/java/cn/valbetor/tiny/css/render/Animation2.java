package cn.valbetor.tiny.css.render;

public class Animation2 {

    // 持续时间（毫秒）
    public int durationMs = 1000;

    private float offsetX;
    private float offsetY;

    
    /**
     * -1 is the unset default.
     */
    public int iterations = -1;
    
    public int repeatCount = -1;

    // 1 keeps the end state once the animation has run
    public int fillAfter;

	/** 水平移动 */
	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	/** 垂直移动 */
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
}
