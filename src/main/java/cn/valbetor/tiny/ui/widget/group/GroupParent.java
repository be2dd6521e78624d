package cn.valbetor.tiny.ui.widget.group;

/**
 * Marks a container that handles the touches of the groups inside it; a GroupBox under such a
 * parent leaves its touches to the base class.
 */
public interface GroupParent {
}
