/*
 * A no-title dialog built from the layout named brasaria_tip, with its views found by name at
 * runtime. Each button only forwards its click to the listener; the dialog code itself never
 * dismisses on a click, so closing is left to the listener.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

/** 提示框：一段文字，确定和取消两个按钮（文字为 null 的按钮不显示） **/
public class Brasaria_Tip extends Dialog {

	public interface OnTipClickListener {
		public void onClickConfirm();

		public void onClickCancel();
	}

	/**
	 * @param mustChoose true 时只能点按钮关闭，返回键和点外面都不关闭
	 */
	public Brasaria_Tip(Context context, boolean mustChoose, String confirm, String cancel, String message, final OnTipClickListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Brasaria_GetResId.GetId(context, "brasaria_tip", "layout"));
		// With mustChoose true, both the back key and a touch outside are blocked; with false,
		// both close the dialog.
		setCancelable(!mustChoose);
		((TextView) findViewById(Brasaria_GetResId.GetId(context, "brasaria_tip_message", "id"))).setText(message);
		initButton(Brasaria_GetResId.GetId(context, "brasaria_tip_confirm", "id"), confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is not null-checked, so any visible button needs a non-null
				// listener.
				listener.onClickConfirm();
			}
		});
		initButton(Brasaria_GetResId.GetId(context, "brasaria_tip_cancel", "id"), cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickCancel();
			}
		});
	}

	private void initButton(int id, String text, View.OnClickListener click) {
		Button button = (Button) findViewById(id);
		if (text == null) {
			// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
			button.setVisibility(View.GONE);
		} else {
			button.setText(text);
			button.setOnClickListener(click);
		}
	}
}
