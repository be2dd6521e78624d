/*
 * A concrete BaseTinyActivity whose homeUrl returns null, so subclasses need not override it.
 */
package cn.valbetor.tiny.frame;

/**
 * ********************************************************************
 * 只是为了简化继承BaseTinyActivity时的写法
 * ********************************************************************
 */
public class TinyActivity extends BaseTinyActivity{

	@Override
	public String homeUrl() {
		return null;
	}

}
