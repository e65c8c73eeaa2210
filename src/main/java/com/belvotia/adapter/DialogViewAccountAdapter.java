/*
 * Turns a list of saved accounts into rows that each show a username and a delete icon. getView
 * reuses rows through ViewHolder, stores the row's position in the icon's tag on every bind, and
 * hides the divider on the last row. A tap on the icon always calls the listener with that
 * position as both arguments. When more than one account is left, the tap also deletes the account
 * through QTController, removes it from the list and refreshes the rows. The list reference is
 * shared with the caller, so the caller sees these removals.
 */
package com.belvotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.controller.QTController;
import com.belvotia.interfaces.OnPopupwindowClickListener;
import com.belvotia.model.QTDataBean;
import com.belvotia.util.Util;

import java.util.List;

public class DialogViewAccountAdapter extends BaseAdapter {
    private Context context;
    private List<QTDataBean> accountList;//所有的 账号
    private OnPopupwindowClickListener deleteListener;

    public DialogViewAccountAdapter(Context context, List<QTDataBean> accountList, OnPopupwindowClickListener deleteListener) {
        this.context = context;
        this.accountList = accountList;
        this.deleteListener = deleteListener;

    }

    @Override
    public int getCount() {

        // The row count follows the shared list, so the list must not be null.
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when an earlier account is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {//缓存~
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), Util.getResID(context, "ledi_dialog_account_item", "layout"), null);
            holder.tv = (TextView) convertView.findViewById(Util.getResID(context, "dialog_item_tv", "id"));
            holder.imgView = (ImageView) convertView.findViewById(Util.getResID(context, "dialog_item_img", "id"));
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 行视图会被复用,从 tag 取当前行的位置
                    int clickedPosition = (Integer) v.getTag();

                    // With one account left, only the listener is told, and the account stays in
                    // both the list and the controller.
                    if (accountList.size() == 1) {
                        deleteListener.onClick(clickedPosition, clickedPosition);

                    } else {
                        deleteListener.onClick(clickedPosition, clickedPosition);
                        // The account is read before remove() runs, because removing first would
                        // shift later items down one index. For example, with [a, b, c] and a tap
                        // at 1, b is deleted, the list becomes [a, c], and the refresh re-tags c
                        // as 1.
                        QTController.getInstance().delAccountinfo(accountList.get(clickedPosition));

                        accountList.remove(clickedPosition);
                        notifyDataSetChanged();
                    }

                }
            });
            holder.divider = convertView.findViewById(Util.getResID(context, "divider", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag is reset on every bind, not only when the row is created, because a reused row
        // may now show a different position.
        holder.imgView.setTag(position);
        holder.tv.setText(accountList.get(position).getUsername());
        // Reused rows keep their old divider state, so both branches must set it explicitly. A
        // divider hidden on an old last row would otherwise stay hidden after more rows are added.
        if (position == accountList.size() - 1) {
            // The divider view is optional in the layout, so a row without one still binds.
            if (holder.divider != null) {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            if (holder.divider != null) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv;
        ImageView imgView;
        private View divider;
    }
}
