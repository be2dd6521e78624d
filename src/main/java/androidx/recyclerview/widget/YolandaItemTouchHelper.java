package androidx.recyclerview.widget;

/**
 * Mở quyền truy cập methode getCallback()
 * Helper cung cấp tính năng tùy biến
 */
public class YolandaItemTouchHelper extends ItemTouchHelper {

    public YolandaItemTouchHelper(Callback mYolandaOtherCallback) {
        super(mYolandaOtherCallback);
    }

    public Callback getCallback(){ return mCallback; }
    
}
