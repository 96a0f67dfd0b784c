/*
 * Layout listener that brings a form's input container to the top of the activity's scroll view.
 * It acts only while the activity is active, still shows the same gift and card configuration it
 * was created for, and the container is attached; otherwise it unregisters itself. The first
 * qualifying layout may enlarge the footer so there is enough room below the input, then waits for
 * the next layout. A later layout unregisters the listener and scrolls to the input. The flag in
 * spacer, kept outside the listener, makes the footer sizing happen once.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.draranex.app.DraraNexTavoloActivity;

public final class KeyboardScrollAdjuster implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DraraNexTavoloActivity activity;
    public final long generation;
    public final SecureBuffer expected;
    public final LinearLayout inputContainer;
    public final BooleanHolder spacer;
    public final LinearLayout formBox;
    public final View footer;

    public KeyboardScrollAdjuster(DraraNexTavoloActivity activity,
                                  long generation,
                                  SecureBuffer expected,
                                  LinearLayout inputContainer,
                                  BooleanHolder spacer,
                                  LinearLayout formBox,
                                  View footer) {
        this.activity = activity;
        this.generation   = generation;
        this.expected = expected;
        this.inputContainer = inputContainer;
        this.spacer = spacer;
        this.formBox = formBox;
        this.footer = footer;
    }

    @Override
    public final void onGlobalLayout() {
        DraraNexTavoloActivity act = this.activity;
        if (act.active && this.generation == act.activeGiftId) {
            SecureBuffer view = act.cardView;
            ObjectDescription config = view != null ? view.config : null;
            if (Objects2.areEqual(config, this.expected.config) && this.expected.isUsable()) {
                View view2 = this.inputContainer;
                if (view2.isAttachedToWindow()) {
                    // The container's bounds are mapped into bodyLayout coordinates, so rect.top
                    // is its offset inside the scrolled content. A missing body or contentScroll
                    // view ends in an exception from throwUninitialized.
                    Rect rect = new Rect(0, 0, view2.getWidth(), view2.getHeight());
                    ViewGroup bodyLayout = act.bodyLayout;
                    if (bodyLayout == null) {
                        Objects2.throwUninitialized("body");
                        throw null;
                    }
                    bodyLayout.offsetDescendantRectToMyCoords(view2, rect);
                    BooleanHolder booleanHolder = this.spacer;
                    if (!booleanHolder.flag) {
                        booleanHolder.flag = true;
                        int bottom = this.formBox.getBottom();
                        View bodyView = act.bodyLayout;
                        if (bodyView == null) {
                            Objects2.throwUninitialized("body");
                            throw null;
                        }
                        // The footer height is chosen so the content from the input's top down is
                        // at least as tall as the scroll view. Example: formBox bottom 1500, body
                        // bottom padding 20, rect.top 1200 and footer 0 give 320; a scroll view
                        // 800 tall then makes the footer 480 tall with full width (-1).
                        int height = bodyView.getPaddingBottom() + bottom - rect.top;
                        View view3 = this.footer;
                        int height2 = height - view3.getHeight();
                        View scrollView = act.scrollView;
                        if (scrollView == null) {
                            Objects2.throwUninitialized("contentScroll");
                            throw null;
                        }
                        int height3 = scrollView.getHeight() - height2;
                        if (height3 < 0) {
                            height3 = 0;
                        }
                        // Returning keeps the listener registered, so the scroll happens on the
                        // layout pass that follows the footer resize; if no extra room is needed,
                        // it scrolls right away.
                        if (height3 > 0) {
                            view3.setLayoutParams(new LinearLayout.LayoutParams(-1, height3));
                            return;
                        }
                    }
                    View bodyView3 = act.bodyLayout;
                    if (bodyView3 == null) {
                        Objects2.throwUninitialized("body");
                        throw null;
                    }
                    bodyView3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ScrollView contentScroll = act.scrollView;
                    if (contentScroll == null) {
                        Objects2.throwUninitialized("contentScroll");
                        throw null;
                    }
                    contentScroll.scrollTo(0, rect.top);
                    return;
                }
            }
        }
        View bodyView2 = act.bodyLayout;
        if (bodyView2 == null) {
            Objects2.throwUninitialized("body");
            throw null;
        }
        bodyView2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
