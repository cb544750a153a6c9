/*
 * Creates or edits one fare rule in the SQLite "rule" table and previews how it charges. onCreate
 * binds the views first, then initData loads the row whose id comes in the "id" intent extra into
 * ruleBean and the fields, then initEvent wires the buttons; initData writes into the fields, so
 * the binding must come before it. Money is kept as whole hundredths of a yuan and the starting
 * distance as a kilometre double. save checks the text, parses it, range-checks it, writes the
 * rule row, points the user info and the user_info table at that rule, and redraws the preview.
 */
package com.hg.shuke.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hg.shuke.R;
import com.hg.shuke.SKApplication;
import com.hg.shuke.bean.RuleBean;
import com.hg.shuke.utils.SystemUtils;
import com.leaf.library.StatusBarUtil;

public class RuleDetailActivity extends AppCompatActivity {

    private ImageView back;
    private TextView save;
    private EditText startingPrice;
    private EditText price;
    private EditText length;
    private EditText title;
    private SQLiteDatabase db;
    private SKApplication skApplication;
    /**
     * Mirrors the rule being edited; its id stays null until a row is loaded or inserted, and save
     * uses that null to choose insert over update.
     */
    private RuleBean ruleBean;

    private TextView ruleReview0;
    private TextView ruleReview1;
    private TextView ruleReview2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        skApplication = (SKApplication) getApplication();

        setContentView(R.layout.activity_rule_detail);
        StatusBarUtil.setTransparentForWindow(RuleDetailActivity.this);
        StatusBarUtil.setDarkMode(RuleDetailActivity.this);
        initViewBind();
        initData();
        initEvent();

    }

    private void initData() {
        db = skApplication.getDb();
        // -1 marks a missing extra, which is what RuleSettingActivity's add buttons send, so the
        // screen starts a new rule.
        int ruleId = getIntent().getIntExtra("id", -1);
        ruleBean = new RuleBean();
        if (ruleId > -1) {
            Cursor cursor = db.rawQuery("select * from rule where id = " + ruleId, null);
            // If no row matches the id, the fields stay empty and the bean keeps a null id, so a
            // later save inserts a new row instead of updating.
            if (cursor.moveToFirst()) {
                ruleBean.setStartingPrice(cursor.getLong(cursor.getColumnIndex("startingPrice")));
                ruleBean.setPrice(cursor.getLong(cursor.getColumnIndex("price")));
                ruleBean.setStartingLength(cursor.getDouble(cursor.getColumnIndex("startingLength")));
                ruleBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                ruleBean.setId(ruleId);

                // Stored hundredths are shown as yuan with two decimals, so 1250 becomes "12.50".
                startingPrice.setText(String.format("%.2f", (ruleBean.getStartingPrice() / 100f)));
                price.setText(String.format("%.2f", (ruleBean.getPrice() / 100f)));
                length.setText(String.format("%.2f", ruleBean.getStartingLength()));
                title.setText(ruleBean.getTitle());
            }
            cursor.close();
        } else {
            // A new rule gets zero values so reviewRule has numbers to format; the title stays
            // unset until save.
            ruleBean.setStartingPrice(0L);
            ruleBean.setPrice(0L);
            ruleBean.setStartingLength(0d);
        }

        reviewRule();

    }

    /**
     * Builds the three preview lines from ruleBean rather than from the field text, so they show
     * only loaded or saved values.
     */
    private void reviewRule() {
        String price_show = String.format("%.2f", (ruleBean.getStartingPrice() / 100f));
        String price2_show = String.format("%.2f", (ruleBean.getPrice() / 100f));

        ruleReview0.setText("起步价 " + price_show + " 元，起步里程 " + ruleBean.getStartingLength() + " 公里，超出起步里程部分：每公里 " + price2_show + " 元。");


        // Worked case: starting price 1000, per-km price 250 and starting length 3.5 give length1
        // 3 and length2 13, and price2 = 1000 + (13 - 3.5) x 250 = 3375, shown as "33.75".
        long length1 = (long) Math.floor(ruleBean.getStartingLength());
        long length2 = length1 + 10;
        long price1 = ruleBean.getStartingPrice();
        double price2 = price1 +  (length2-ruleBean.getStartingLength()) * ruleBean.getPrice();
        String price2_str = String.format("%.2f", price2 / 100);



        // The whole-km line always quotes the starting price with a zero surcharge, because the
        // floor of the starting length never exceeds it.
        ruleReview1.setText(length1 + "公里费用为" + price_show + "元：" + price_show + " + 0 x " + price2_show + " = " + price_show);

        ruleReview2.setText(length2 + "公里费用为" + price2_str+ "元：" + price_show + " + (" + length2 + " - " + ruleBean.getStartingLength() + ") x " + price2_show + " = " + price2_str);


    }

    private void initEvent() {

        back.setOnClickListener((View view) -> {
            finish();
        });

        save.setOnClickListener((View view) -> {
          // The flag is set only after a successful save; RuleSettingActivity reads it in onResume
          // to reload its list.
          if(save()){
              skApplication.updateRuleTag = true;
          }
        });


    }

    private void initViewBind() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        startingPrice = findViewById(R.id.starting_price);
        price = findViewById(R.id.price);
        length = findViewById(R.id.starting_length);
        save = findViewById(R.id.save);
        ruleReview0 = findViewById(R.id.rule_review0);
        ruleReview1 = findViewById(R.id.rule_review1);
        ruleReview2 = findViewById(R.id.rule_review2);

        // Pushes the header below the status bar by the bar's height, since onCreate makes the
        // status bar transparent over the window.
        int statusBarHeight = SystemUtils.getStatusBarHeight(this);
        View top = findViewById(R.id.top);
        top.setPadding(0, statusBarHeight, 0, 0);
    }


    private boolean save() {
        String startingPriceString = startingPrice.getText().toString();

        String priceString = price.getText().toString();

        String lengthString = length.getText().toString();

        String titleString = title.getText().toString();
        // Empty fields are rejected before parsing; a non-numeric entry such as "." is rejected
        // when it is parsed.
        if (handleRuleFaile(startingPriceString, priceString, lengthString, titleString)) return false;


        long startingPriceValue;
        long priceValue;
        double lengthValue;
        try {
            // The text becomes hundredths and the cast drops any fraction, so "12.5" becomes 1250.
            startingPriceValue = (long) (Float.parseFloat(startingPrice.getText().toString()) * 100);
            priceValue = (long) (Float.parseFloat(price.getText().toString()) * 100);
            // The distance is rounded to two decimals through a formatted string, so "3.456"
            // becomes 3.46.
            lengthValue = Double.parseDouble(String.format("%.2f", Double.parseDouble(length.getText().toString())));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入正确的数字", Toast.LENGTH_LONG).show();
            return false;
        }
        // Normalized values are written back into the fields before the range check, so the user
        // sees them even when the save is then rejected.
        price.setText("" + priceValue / 100f);
        length.setText("" + lengthValue);
        startingPrice.setText("" + startingPriceValue / 100f);



        // Bounds are in hundredths: a starting price of 100 to 40000 means 1 to 400 yuan and a
        // per-km price of 100 to 10000 means 1 to 100 yuan; the distance must be 1 to 100 km.
        if( handleRuleValueFaile(startingPriceValue, priceValue, lengthValue)) return false;

        ContentValues contentValues = new ContentValues();
        contentValues.put("startingPrice", startingPriceValue);
        contentValues.put("title", titleString);
        contentValues.put("price", priceValue);
        contentValues.put("startingLength", lengthValue);

        ruleBean.setStartingLength(lengthValue);
        ruleBean.setStartingPrice(startingPriceValue);
        ruleBean.setPrice(priceValue);
        // The same bean object receives the new id further down when the rule is inserted.
        skApplication.setRuleBean(ruleBean);

        if (ruleBean.getId() != null) {
            db.update("rule", contentValues, "id = ?", new String[]{"" + ruleBean.getId()});
        } else {
            // insert returns the new row id, or -1 if the insert fails, and that value becomes the
            // bean's id either way.
            long id = db.insert("rule", null, contentValues);
            ruleBean.setId((int) id);

        }
        // Makes the saved rule the user's current rule, in memory here and in the user_info table
        // through saveUserInfo.
        skApplication.getUserInfoBean().setRuleId(ruleBean.getId());
        reviewRule();
        saveUserInfo();

        Toast.makeText(this, "已保存", Toast.LENGTH_LONG).show();

        return true;
    }

    /**
     * Treats user_info as a single-row table: with no rows it inserts one, otherwise the update
     * has no where clause and sets ruleId on every row.
     */
    private void saveUserInfo() {
        ContentValues userInfoValue = new ContentValues();
        userInfoValue.put("ruleId", ruleBean.getId());

        Cursor cursor = db.rawQuery("select count(1) from user_info", null);
        if (cursor.moveToFirst()) {
            int userInfoCount = cursor.getInt(0);
            if (userInfoCount == 0) {
                db.insert("user_info", null,userInfoValue);
            } else {
                db.update("user_info", userInfoValue, null, null);
            }
        }
        cursor.close();
    }

    /**
     * Shows a toast for the first bound that fails and returns true, so each save attempt shows at
     * most one message.
     */
    private boolean handleRuleValueFaile(long startingPriceValue, long priceValue, double lengthValue) {
        if (startingPriceValue < 100 || startingPriceValue > 400 * 100) {
            Toast.makeText(this, "起步价需要在 1 - 400 元内", Toast.LENGTH_LONG).show();
            return true;
        }

        if (lengthValue < 1 || lengthValue > 100) {
            Toast.makeText(this, "起步里程需要在 1 - 100 公里内", Toast.LENGTH_LONG).show();
            return true;
        }

        if (priceValue < 100 || priceValue > 100 * 100) {
            Toast.makeText(this, "里程费需要在 1 - 100 元内", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Checks the fields in a fixed order, title first, stops at the first empty one and returns
     * true so save aborts.
     */
    private boolean handleRuleFaile(String startingPriceString, String priceString, String lengthString, String titleString) {
        if (TextUtils.isEmpty(titleString)) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_LONG).show();
            return true;
        }

        if (TextUtils.isEmpty(startingPriceString)) {
            Toast.makeText(this, "请输入起步价", Toast.LENGTH_LONG).show();
            return true;
        }
        if (TextUtils.isEmpty(lengthString)) {
            Toast.makeText(this, "请输入起步里程", Toast.LENGTH_LONG).show();
            return true;
        }
        if (TextUtils.isEmpty(priceString)) {
            Toast.makeText(this, "请输入里程费", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

}
