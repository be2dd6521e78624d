/*
 * Turns two position keywords into start and end points on a 0/1/2 grid and stores two order
 * values unchanged. For the start point, "left" gives (0,1), "left_top" gives (0,0), "top" gives
 * (1,0) and any other value, null included, gives (2,0). For the end point, "right" gives (2,1),
 * "right_bottom" gives (2,2), "bottom" gives (1,2) and any other value gives (0,2).
 */
package cn.valbetor.tiny.css.render;

public class CssTransformOrigin {
    private float startX, startY, endX, endY;
    private int orderX, orderY;
    /**
     * Create a new transform origin element.
     *
     * @param oriX the start position keyword
     * @param oriY the end position keyword
     */
    public CssTransformOrigin(String oriX, String oriY, int ox, int oy) {
        if ("left".equals(oriX)) {
            this.startX = 0f;
            this.startY = 1f;

        }else {
            if ("left_top".equals(oriX)){
                this.startX = 0f;
            }else if ("top".equals(oriX)){
                this.startX = 1f;
            }else{
                this.startX = 2f;
            }
            this.startY = 0f;
        }

        if ("right".equals(oriY)) {
            this.endX = 2f;
            this.endY = 1f;
        }else {
            if ("right_bottom".equals(oriY)){
                this.endX = 2f;
            }else if ("bottom".equals(oriY)){
                this.endX = 1f;
            }else{
                this.endX = 0f;
            }
            this.endY = 2f;
        }
        // The ox and oy arguments are not checked here; the getters below return them as given.
        orderX = ox; orderY = oy;
    }

    /**
     * Return the startX
     */
    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public int getOrderX() { return orderX; }
    public int getOrderY() { return orderY; }
}
