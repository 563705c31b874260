/*
 * Binds FeedBackActivity's views from an inflated layout and routes send-button clicks to its
 * onClick, then clears all of it on unbind.
 */
package com.branenia.branenia.ui.main.person;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View sendButtonView;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target, View view) {
    this.target = target;

    target.etContent = Utils.findRequiredViewAsType(view, R.id.et_content, "field 'etContent'", EditText.class);
    // Each lookup throws if the id is missing, naming the field in the message; the send button is
    // found once and serves as both the field and the click source.
    View btSendView = Utils.findRequiredView(view, R.id.bt_send, "field 'btSend' and method 'onClick'");
    target.btSend = Utils.castView(btSendView, R.id.bt_send, "field 'btSend'", Button.class);
    sendButtonView = btSendView;
    // DebouncingOnClickListener filters rapid repeat clicks before calling target.onClick.
    btSendView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.webView = Utils.findRequiredViewAsType(view, R.id.webview, "field 'webView'", WebView.class);
    target.container = Utils.findRequiredViewAsType(view, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackActivity target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.btSend = null;
    target.webView = null;
    target.container = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
