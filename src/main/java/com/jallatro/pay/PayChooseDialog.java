/*
 * Full-screen dialog that lets the user choose how to pay for one order. The constructor only
 * stores the order data; onCreate inflates a landscape or portrait layout, shows the WeiXin and
 * Alipay rows, hides the SMS row, and wires each row to a listener. Those listeners read the
 * package-visible fields payCallback, productTitle, amount, appId and cpOrderId at tap time. The
 * close icon opens an exit confirmation instead of closing the dialog.
 */
package com.jallatro.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatro.pay.util.PubUtils;

final class PayChooseDialog extends Dialog {
	  private LinearLayout weixinButton;
	  private LinearLayout alipayButton;
	  private LinearLayout smsButton;
	  private ImageView closeButton;
	  private TextView productNameView;
	  private TextView productPriceView;
	  private boolean weixinEnabled;
	  private boolean alipayEnabled;
	  /**
	   * Package-visible so the click listeners can read the order data when a row is tapped.
	   */
	  PayCallback payCallback;
	  String productTitle;
	  private boolean smsEnabled;
	  private Context context;
	  private String productName;
	  /**
	   * Kept in the units that onCreate divides by 100 to show yuan; the pay calls receive it
	   * unchanged.
	   */
	  float amount;
	  private ImageView weixinLine;
	  private ImageView aliLine;
	  private ImageView smsLine;
	  int styleIndex;
	  String appId;
	  String cpOrderId;

	  /**
	   * The positive button closes only this alert, so the choice dialog stays up.
	   * setCancelable(false) stops the back key or an outside tap from dismissing the alert, so
	   * the user must pick one of its two buttons.
	   */
	  public void showExitConfirm() {
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	    alertDialog.setTitle("提示");
	    alertDialog.setMessage("支付未完成，您确定放弃？");
	    alertDialog.setPositiveButton("继续支付", new DismissDialogListener(this));

	    alertDialog.setNegativeButton("退出支付", new CancelListener(this));
	    alertDialog.setCancelable(false);
	    alertDialog.create().show();
	  }

	  public PayChooseDialog(Context _context, String appid, String productTitle, String productName, int amount, boolean weixinEnabled, boolean alipayEnabled, boolean smsEnabled, String cpOrderId, PayCallback callback)
	  {
	    super(_context, PubUtils.getIdentifier(_context, "FullScreenDialog_new", "style"));
	    this.context = _context;
	    this.weixinEnabled=true;
	    this.alipayEnabled=true;
	    this.productName = productName;
	    // The int widens to float here; for example, 650 is later shown as 6.5 元.
	    this.amount = amount;
	    this.payCallback = callback;
	    this.productTitle = productTitle;
	    this.appId = appid;
	    this.cpOrderId = cpOrderId;
	  }
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Every id looked up below must exist in both the _l and _p layouts, or findViewById
	    // returns null and the setVisibility and setText calls that follow throw.
	    if (PubUtils.isScreenChange(this.context)) {
	      setContentView(PubUtils.getIdentifier(this.context, "pay_choose_dialog_l", "layout"));
	     
	    }else{
	        setContentView(PubUtils.getIdentifier(this.context, "pay_choose_dialog_p", "layout"));
	       
	    }

	    this.weixinButton = findViewById(PubUtils.getIdentifier(this.context, "weixin_button", "id"));

	    this.alipayButton = findViewById(PubUtils.getIdentifier(this.context, "alipay_button", "id"));

	    this.smsButton = findViewById(PubUtils.getIdentifier(this.context, "sms_button", "id"));

	    this.weixinLine = findViewById(PubUtils.getIdentifier(this.context, "wx_line", "id"));

	    this.aliLine = findViewById(PubUtils.getIdentifier(this.context, "ali_line", "id"));

	    this.smsLine = findViewById(PubUtils.getIdentifier(this.context, "sms_line", "id"));

	    if (!this.weixinEnabled) {
	      this.weixinButton.setVisibility(View.GONE);
	      this.weixinLine.setVisibility(View.GONE);
	    } else {
	      this.weixinButton.setVisibility(View.VISIBLE);
	      this.weixinLine.setVisibility(View.VISIBLE);
	    }

	    if (!this.alipayEnabled) {
	      this.alipayButton.setVisibility(View.GONE);
	      this.aliLine.setVisibility(View.GONE);
	    } else {
	      this.alipayButton.setVisibility(View.VISIBLE);
	      this.aliLine.setVisibility(View.VISIBLE);
	    }

	    // The SMS row and its divider are hidden whatever was passed in, so its dismiss listener
	    // below cannot be reached by tapping.
	    this.smsButton.setVisibility(View.GONE);
	    this.smsLine.setVisibility(View.GONE);
	   
	    this.closeButton = findViewById(PubUtils.getIdentifier(this.context, "xo_buy_close", "id"));

	    this.productNameView = findViewById(PubUtils.getIdentifier(this.context, "productN", "id"));

	    this.productPriceView = findViewById(PubUtils.getIdentifier(this.context, "productP", "id"));

	    // When the name is empty, the view keeps whatever text the layout gives it.
	    if (!PubUtils.isEmpty(this.productName)) {
	      this.productNameView.setText("商品名称：" + this.productName);
	    }

	    // A zero or negative amount leaves the price text at the layout default. Float division
	    // turns 650 into 商品金额：6.5 元.
	    if (this.amount > 0.0F) {
	      this.productPriceView.setText("商品金额：" + this.amount / 100.0F + " 元");
	    }

	    // Each listener holds this dialog rather than copies of the fields, so it reads the order
	    // data at the moment of the tap.
	    this.weixinButton.setOnClickListener(new WeiXinClickListener(this));

	    this.alipayButton.setOnClickListener(new AliPayClickListener(this));

	    this.smsButton.setOnClickListener(new DismissClickListener(this));

	    // Closing goes through showExitConfirm, so the user must confirm before the payment is
	    // abandoned.
	    this.closeButton.setOnClickListener(new CancelClickListener(this));
	  }
	}
