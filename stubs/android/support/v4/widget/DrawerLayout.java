/*
 * Stand-in for the support library's DrawerLayout, which no registry reachable here serves.
 * It holds only what the app calls: a child laid out with layout_gravity left or right is a drawer,
 * hidden until openDrawer(gravity) shows it over the content, and hidden again by closeDrawer.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int gravity : new int[] { Gravity.LEFT, Gravity.RIGHT }) {
			closeDrawer(gravity);
		}
	}

	public void openDrawer(int gravity) {
		findDrawer(gravity).setVisibility(View.VISIBLE);
	}

	public void closeDrawer(int gravity) {
		// Hides at once; the support library slides the drawer shut, animated.
		findDrawer(gravity).setVisibility(View.GONE);
	}

	public boolean isDrawerOpen(int gravity) {
		return findDrawer(gravity).getVisibility() == View.VISIBLE;
	}

	private View findDrawer(int gravity) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
			if ((Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == gravity) {
				return child;
			}
		}
		throw new IllegalArgumentException("No drawer with gravity " + gravity);
	}
}
