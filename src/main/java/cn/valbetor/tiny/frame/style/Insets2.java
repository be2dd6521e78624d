/*
 * Holds four int edges and four float sizes; the constructor and some setters multiply sizes by
 * the display ratio, and each size getter rounds any value in (0, 1] up to 1.
 */
package cn.valbetor.tiny.frame.style;

import cn.valbetor.tiny.frame.TinyFrameContext;

/**
 * 四个边界信息;
 */
public class Insets2 {
	
	public int left;
	
	public int top;
	
	public int right;
	
	public int bottom;
	
	/**
	 * Every size defaults to 3, which the no-argument constructor keeps.
	 */
	private float leftValue = 3F;
	
	private float bottomValue = 3F;
	
	private float rightValue = 3F;
	
	private float topValue = 3F;
	
	public Insets2(){
	}
	
	public Insets2(float left,float top,float right,float bottom){
		this.leftValue = left*TinyFrameContext.ratio;
		this.rightValue = top*TinyFrameContext.ratio;
		this.topValue = right*TinyFrameContext.ratio;
		this.bottomValue = bottom*TinyFrameContext.ratio;
	}
	
	public float getLeftValue(){
		// A positive size at or below 1, such as 0.4, reads as 1; zero and negatives pass through
		// unchanged.
		if(leftValue>0F && leftValue<=1F){
			return 1F;
		}return leftValue;
	}
	
	public void setLeftValue(float left){
		// Stored as given when the int left edge is 3, otherwise scaled: 2 at ratio 1.5 becomes 3.
		this.leftValue = this.left == 3 ? left : left*TinyFrameContext.ratio;
	}

	public void setLeft(int leftValue){
		this.left = leftValue;
	}
	
	public float getTopValue(){
		if(topValue>0F && topValue<=1F){
			return 1F;
		}return topValue;
	}
	
	public void setTopValue(float top){
		// Same rule as setLeftValue, keyed on the int top edge.
		this.topValue = this.top == 3 ? top : top*TinyFrameContext.ratio;
	}
	
	public void setTop(int top){
		this.top = top;
	}
	
	public float getBottomValue(){
		if(bottomValue>0F && bottomValue<=1F){
			return 1F;
		}return bottomValue;
	}
	
	public void setBottomValue(float bottom){
		this.bottomValue = this.right == 3 ? bottom : bottom*TinyFrameContext.ratio;
	}
	
	public void setRight(int right){
		this.right = right;
	}
	
	public float getRightValue(){
		if(rightValue>0F && rightValue<=1F){
			return 1F;
		}return rightValue;
	}
	
	public void setRightValue(float right){
		this.rightValue = this.bottom == 3 ? right : right*TinyFrameContext.ratio;
	}
	
	public void setBottom(int bottom){
		this.bottom = bottom;
	}
	
	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}
	
	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
	
	@Override
	public String toString() {
		return "["+leftValue+","+bottomValue+","+topValue+","+rightValue+"]";
	}
}
