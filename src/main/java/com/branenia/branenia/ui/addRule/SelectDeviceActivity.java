/*
 * Sets up a device selection screen with a title bar whose back icon finishes the activity, and a
 * vertical list with thin dividers whose adapter is a MixedItemAdapter. The rule type is kept
 * across recreation through the instance state bundle under EXTRA_RULE_TYPE.
 */
package com.branenia.branenia.ui.addRule;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.branenia.enums.RuleType;
import com.branenia.branenia.R;
import com.branenia.branenia.adapter.MixedItemAdapter;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.widget.DividerDecoration;

@Deprecated
public class SelectDeviceActivity extends MBaseActivity {

  @BindView(R.id.rv_device)
  RecyclerView rvDevice;
  @BindView(R.id.tv_sub)
  TextView sub;
  private RuleType ruleType;
  private MixedItemAdapter adapter;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("EXTRA_RULE_TYPE", ruleType);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Called only when a saved state exists, so the bundle here is not null.
    ruleType = (RuleType) savedInstanceState.getSerializable("EXTRA_RULE_TYPE");
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_select_device);
    getTitleLayout().setTitle(getString(R.string.step1SelectDevice));
    getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    rvDevice.setHasFixedSize(true);
    rvDevice.setLayoutManager(new LinearLayoutManager(this));
    // Dividers are R.dimen.dp_0_5 thick and drawn in R.color.div.
    rvDevice.addItemDecoration(new DividerDecoration(getResources()
        .getDimensionPixelOffset(R.dimen.dp_0_5), ContextCompat.getColor(this, R.color.div), rvDevice));
    adapter = new MixedItemAdapter(R.layout.item_head_content_array);

  }
}
