/*
 * Parses strings like "blur(4)": the text between '(' and ')' is cut out, and only a string
 * starting with blur sets type BLUR and a radius; any other text keeps NONE.
 */
package cn.valbetor.tiny.css.render;

public class Filter {

    public int radius; // 模糊半径，值越大越模糊, 取值从0至无穷大，取0元素不产生模糊
    
    public static final int NONE = 0;
    public static final int BLUR = 1;
    
    public String text;
    
    final public int type;

    public Filter(){
        type = NONE;
    }
    
    public Filter(String text) throws IndexOutOfBoundsException, NumberFormatException{
        text = text.trim();
        this.text = text;

        text.length();
        // A missing ')' throws IndexOutOfBoundsException; "blur( 4 )" throws
        // NumberFormatException.
        String value = text.substring(text.indexOf("(") + 1, text.indexOf(")"));
        if(text.startsWith("blur")){
            type = BLUR;
            
            radius = Integer.parseInt(value);
        }else{
            type = NONE;
        }
    }
    
    @Override
    public String toString(){
        return text;
    }
}
