/*
 * Shrinks and restores the activity's root content view as the soft keyboard shows and hides.
 * attach builds an instance whose constructor registers a global-layout listener on the first
 * child of android.R.id.content. On each layout pass adjustLayoutHeight reads the window's visible
 * frame through computeVisibleHeight. When that height has changed, it rewrites the child's
 * layout-params height and requests a layout. attach keeps no reference, so the instance lives on
 * through the listener that holds it.
 */
package com.galvolin.ui.user;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class KeyboardAdjuster {
    /**
     * First child under the content FrameLayout; its height is the value that gets rewritten.
     */
    private View contentView;
    /**
     * Visible height handled on the last pass; it starts at 0, so the first pass with a nonzero
     * height always adjusts.
     */
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardAdjuster(Activity activity, WebView webView) {
        // activity 的顶级布局，即 content view
        FrameLayout content = activity.findViewById(android.R.id.content);
        // content 下的根布局
        contentView = content.getChildAt(0);
        // contentView view 及其 parent view (decor view) 并不是同一个引用
        // activity ——> decor —_> content -—> contentview
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayoutHeight();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // The same params object is mutated later, so a write to height takes effect on the next
        // requestLayout.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    //获取当前屏幕的可见高度
    int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system decorations such as the keyboard; a
        // frame with top 0 and bottom 1200 gives 1200.
        return r.bottom - r.top;
    }

    // 初始化，只需要调用这个方法即可
    public static void attach(Activity activity, WebView webView) {
        new KeyboardAdjuster(activity, webView);
    }

    private void adjustLayoutHeight() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;
            // The keyboard counts as shown once more than a quarter of the root is hidden. With
            // root 1920 and visible 1000, the difference is 920, which is over 480, so the height
            // becomes 1000. With visible 1850, the difference is 70, and the height is reset to
            // 1920.
            if (heightDifference > (rootViewHeight / 4)) {
                // 现在键盘彈出了，因为 softInputMode 的原因，布局没有被顶上去，還是原始的高度
                // 所以我们把它整体的高度减小 键盘 的高度
                contentParams.height = rootViewHeight - heightDifference;
            } else {
                // 这里和上面不是对应的，因为开始全屏模式，当键盘弹起的时候，布局会变为原始高度 - 状态栏高度
                // 然后减去键盘的高度,所以我们最开始获得的原始高度要恢复成rootViewHeight
                contentParams.height = rootViewHeight;
            }
            // requestLayout triggers another layout pass and another callback. Storing
            // lastVisibleHeight makes that pass a no-op while the visible height stays the same.
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
