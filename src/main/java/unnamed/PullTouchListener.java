/*
 * Tracks the raw screen Y of a touch for a PullToRefreshView: a press sets both the start and the
 * current Y, while moves, releases and cancels update only the current Y.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.garreno.ntc.widget.PullToRefreshView;

public class PullTouchListener implements View.OnTouchListener {

    final PullToRefreshView refreshView;

    public PullTouchListener(PullToRefreshView refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下时的坐标
                y = (int) event.getRawY();
                // Setting both to the same value makes the pull offset start at 0 for each new
                // gesture, so a stale offset from the last gesture is not reported.
                PullToRefreshView.setTouchStartY(refreshView, y);
                PullToRefreshView.setCurrentY(refreshView, y);
                break;
            case MotionEvent.ACTION_MOVE:
                //记录移动时的坐标
                y = (int) event.getRawY();
                PullToRefreshView.setCurrentY(refreshView, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                y = (int) event.getRawY();
                PullToRefreshView.setCurrentY(refreshView, y);
                break;
            default:
                break;
        }
        //不消费掉事件
        return false;
    }
}
