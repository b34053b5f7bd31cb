/*
 * Takes touches in dispatchTouchEvent before the list does and decides, per gesture, whether it is
 * a horizontal swipe of one row, a tap that only closes the open menu, or an ordinary list touch.
 * MenuAdapter wraps the screen's adapter so every item view is a Row, rebound with fresh menu
 * items on each getView. At most one row is open, recorded in openRow.
 */
package com.meldaro.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left under a horizontal drag to show a menu strip on their right.
 * Each row is wrapped in a Row that holds the adapter's view and the strip. The creator is asked
 * for the items every time a row is built, so it may be set after the adapter.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * Returning false closes the row's menu; true leaves it open.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Distance in pixels a finger must move before a drag counts as a swipe.
     */
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    /**
     * The one row left open after a swipe, or null; a touch anywhere else closes it first.
     */
    private Row openRow;
    /**
     * The row under the finger at ACTION_DOWN, or null when the touch lands outside any Row.
     */
    private Row touchRow;
    private float downX;
    private float downY;
    /**
     * The touched row's offset at ACTION_DOWN, so a drag on an open row continues from its open
     * position.
     */
    private int startOffset;
    /**
     * True once this gesture counts as a swipe of touchRow; from then on its moves go to the row
     * and not to the list.
     */
    private boolean swiping;
    /**
     * True for a gesture whose down only closed the open menu; its later events are consumed until
     * up or cancel.
     */
    private boolean swallowing;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old rows go away with the old adapter, so no row may stay recorded as open.
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Rows already built get their menus when rebuilt.
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                swallowing = false;
                downX = x;
                downY = y;
                // Off the items, pointToPosition gives -1 and getChildAt returns null for the
                // out-of-range index, so touchRow becomes null.
                View child = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
                touchRow = child instanceof Row ? (Row) child : null;
                // While a menu is open, a touch anywhere but on that menu only closes it.
                if (openRow != null && (openRow != touchRow || !openRow.inMenu(x - openRow.getLeft()))) {
                    openRow.setOffset(0);
                    openRow = null;
                    swallowing = true;
                    return true;
                }
                startOffset = touchRow == null ? 0 : touchRow.offset;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallowing) {
                    return true;
                }
                float dx = x - downX;
                // A swipe starts only on a row that has a menu, once the finger passes the slop
                // and moves more across than down; a mostly vertical drag stays a list scroll.
                if (!swiping && touchRow != null && touchRow.menuWidth > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)) {
                    swiping = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The row's own views and the list's click or scroll stop here.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Dragging left gives a negative dx, so the offset grows. Example: start 0 and
                    // dx -120 give offset 120, which setOffset clamps to the menu width.
                    touchRow.setOffset(startOffset - (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swallowing) {
                    swallowing = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    // Past half the menu's width the row snaps open, otherwise closed.
                    boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && touchRow.offset > touchRow.menuWidth / 2;
                    touchRow.setOffset(open ? touchRow.menuWidth : 0);
                    // No other row can be open here, because this gesture's down already closed
                    // any row but touchRow.
                    openRow = open ? touchRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A list row: the adapter's view on top and the menu strip laid out at the right edge. The
     * offset moves both left together.
     */
    private class Row extends FrameLayout {

        private final LinearLayout strip;
        private View content;
        private SwipeMenu menu;
        private int position;
        private int menuWidth;
        private int offset;

        Row(Context context) {
            super(context);
            strip = new LinearLayout(context);
            strip.setOrientation(LinearLayout.HORIZONTAL);
            addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            // A view can have only one parent, so a view the adapter took from elsewhere is
            // detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            // Index 0 draws the content beneath the strip; the content keeps its own height and
            // fills the row's width.
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            content = view;
        }

        void bind(int position) {
            this.position = position;
            // A fresh menu on every bind, so items from the row's previous position never carry
            // over.
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            strip.removeAllViews();
            menuWidth = 0;
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                View view = item.createView(getContext());
                final int index = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so a recycled row reports the item
                        // it now shows. Without a listener every tap closes the menu.
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(Row.this.position, menu, index);
                        if (!keepOpen) {
                            setOffset(0);
                            if (openRow == Row.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                strip.addView(view, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            // A rebound row always starts closed, which is why getView drops it from openRow.
            setOffset(0);
        }

        void setOffset(int offset) {
            // Example: with menuWidth 200, an offset of 250 gives 200 and an offset of -30 gives
            // 0.
            this.offset = Math.max(0, Math.min(menuWidth, offset));
            content.setTranslationX(-this.offset);
            // The strip starts a full menuWidth to the right, off the row, and slides in by the
            // same amount the content slides out.
            strip.setTranslationX(menuWidth - this.offset);
            strip.setVisibility(this.offset > 0 ? VISIBLE : INVISIBLE);
        }

        boolean inMenu(float x) {
            // x is relative to the row, and the visible menu spans the last offset pixels of it.
            // Example: a 1080 px row open by 200 accepts x from 880 up.
            return offset > 0 && x >= getWidth() - offset;
        }
    }

    /**
     * Hands everything to the screen's adapter and wraps each of its views in a Row.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView, or one of another kind, makes a new Row.
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            // A recycled row is about to show another item and be closed by bind, so it can no
            // longer be the open row.
            if (row == openRow) {
                openRow = null;
            }
            // The row's previous content goes back to the screen's adapter as its convertView, so
            // that adapter recycles its own views.
            row.setContent(adapter.getView(position, row.content, parent));
            // bind must follow setContent, because setOffset moves the content view.
            row.bind(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the screen's adapter, so its notifyDataSetChanged reaches
            // the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
