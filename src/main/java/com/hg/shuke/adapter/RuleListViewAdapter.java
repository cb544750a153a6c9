package com.hg.shuke.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.activity.RuleDetailActivity;
import com.hg.shuke.activity.RuleSettingActivity;
import com.hg.shuke.bean.RuleBean;

import java.util.List;
import java.util.Objects;

/**
 * RuleListViewAdapter.
 */
public class RuleListViewAdapter extends ArrayAdapter<RuleBean> {

    private int resourceId;

    private RuleSettingActivity ruleSettingActivity;

    private LayoutInflater inflater;

    public RuleListViewAdapter(@NonNull Context context, int resource, @NonNull List<RuleBean> objects, RuleSettingActivity activity) {
        super(context, resource, objects);
        this.resourceId = resource;
        inflater = LayoutInflater.from(context);
        this.ruleSettingActivity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // getView rebinds recycled rows, so the switch state and listeners are set again for each
        // item.
        RuleBean item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);
            viewHolder  = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.rule_title);
            viewHolder.use = convertView.findViewById(R.id.rule_use);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)  convertView.getTag();
        }
        viewHolder.title.setText(item.getTitle());
        // The switch is on only when this rule's id equals the user's saved ruleId; Objects.equals
        // handles a null ruleId. A recycled row still holds the previous item's listener, which is
        // dropped first so that setChecked does not fire it.
        viewHolder.use.setOnCheckedChangeListener(null);
        viewHolder.use.setChecked(Objects.equals(SKApplication.skApplication.getUserInfoBean().getRuleId(), item.getId()));
        // item点击查看详情
        convertView.findViewById(R.id.rule_item).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), RuleDetailActivity.class);
            intent.putExtra("id", item.getId());
            getContext().startActivity(intent);
        });
        // Returning true consumes the long press, so the click that follows the release does not
        // also open the detail screen behind the dialog.
        convertView.findViewById(R.id.rule_item).setOnLongClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setTitle("提示");
            alertDialog.setMessage("删除后无法恢复！确认删除吗？");
            alertDialog.setCancelable(false);
            // The database row is deleted before the item leaves the adapter; if the deleted rule
            // was the active one, the user's ruleId and the rule in use are cleared too.
            alertDialog.setPositiveButton("确认",(dialog, which) -> {
                // 删除操作 删除数据库中记录,删除本地数据
                SKApplication.skApplication.getDb().delete("rule",
                        "id = " + item.getId(),null);
                remove(item);
                if (Objects.equals(item.getId(), SKApplication.skApplication.getUserInfoBean().getRuleId())) {
                    // 更新用户信息
                    SKApplication.skApplication.setRuleBean(null);
                    updateUserRuleSetting(null);
                }
                dialog.dismiss();
                // The activity is told after removal so it can react when the list becomes empty.
                ruleSettingActivity.checkEmpty();
            });

            alertDialog.setNegativeButton("取消",(dialog, which) -> {
                dialog.dismiss();
            });

            alertDialog.show();
            return true;
        });
        // This listener is attached after setChecked above, so binding the row does not fire it.
        viewHolder.use.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // 选中时设为当前使用规则
                SKApplication.skApplication.setRuleBean(item);
                updateUserRuleSetting(item.getId());
            } else {
                // Turning a switch off clears the active rule only if it was this rule, so
                // switching off another rule leaves the current one in place.
                if (Objects.equals(item.getId(), SKApplication.skApplication.getUserInfoBean().getRuleId())) {
                    SKApplication.skApplication.setRuleBean(null);
                    updateUserRuleSetting(null);
                }
            }
        });
        return convertView;
    }

    /**
     * Writes the ruleId (null clears it) to memory and to user_info, inserting a row if the table
     * is empty or else updating every row. Then it refreshes the list so only one switch stays on.
     */
    private void updateUserRuleSetting(Integer id) {
        ContentValues values = new ContentValues();
        values.put("ruleId", id);
        SKApplication.skApplication.getUserInfoBean().setRuleId(id);
        Cursor cursor = SKApplication.skApplication.getDb().rawQuery("select count(1) from user_info", null);
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) == 0) {
                SKApplication.skApplication.getDb().insert("user_info", null, values);
            } else {
                // With no where clause every user_info row is updated.
                SKApplication.skApplication.getDb().update("user_info", values, null, null);
            }
        }
        cursor.close();
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView title;
        Switch use;
    }
}
