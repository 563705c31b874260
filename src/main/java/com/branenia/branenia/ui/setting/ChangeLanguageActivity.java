/*
 * Language picker screen that lists the supported languages and marks the current one. The list is
 * rebuilt from two parallel arrays, checked against LocaleSettings, each time it loads. Tapping an
 * unselected language stores it and refreshes the marks. It then clears cached device config and
 * version data, updates the widget, and relaunches this screen in a cleared task so the new locale
 * applies. Both back paths return to SettingsActivity.
 */
package com.branenia.branenia.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.widgets.WidgetManager;
import com.branenia.version.VersionChecker;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.LocaleSettings;
import com.mivira.framework.widget.DividerDecoration;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;

public class ChangeLanguageActivity extends MBaseActivity {
  /**
   * Set by field injection during beforeCreate, which is why it is not private; it is used only
   * when the language changes.
   */
  VersionChecker versionChecker;
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  /**
   * Parallel to languageCodes: index i names the language whose code is languageCodes[i]. For
   * example, index 1 pairs R.string.japanese with "ja", so both arrays must keep the same length
   * and order.
   */
  private int[] languageNameIds =
      new int[] {R.string.english, R.string.japanese, R.string.deutsch, R.string.french,
          R.string.italian, R.string.spanish, R.string.chinese_tw, R.string.russian};
  private String[] languageCodes = new String[] {"en", "ja", "de", "fr", "it", "es", "zh", "ru"};
  private BaseQuickAdapter<LanguageItem, BaseViewHolder> adapter;
  private List<LanguageItem> languageItems = new ArrayList<>();

  @Override
  protected void beforeCreate() {
    AndroidInjection.inject(this);
  }

  @Override
  protected void initViews(Bundle savedInstance) {
    setLoadingEnabled(true);

    setContentView(R.layout.activity_settings);
    getTitleLayout().setTitle(getString(R.string.language));
    getTitleLayout().setLeftIcon(R.drawable.arraw_left, this::navigateBack);

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerDecoration(
        this.getResources().getDimensionPixelOffset(R.dimen.dp_0_5),
        ContextCompat.getColor(this, R.color.div), recyclerView));
    // Reuses the time-zone row layout, where tv_time shows the language name and iv_check marks
    // the selected row.
    adapter = new BaseQuickAdapter<LanguageItem, BaseViewHolder>(R.layout.item_time_zone) {

      @Override protected void convert(BaseViewHolder helper, LanguageItem item) {
        bindItem(helper, item);
      }

      protected void bindItem(BaseViewHolder holder, LanguageItem languageItem) {
        holder.setText(R.id.tv_time, ChangeLanguageActivity.this.getString(languageItem.nameRes));
        holder.setVisible(R.id.iv_check, languageItem.selected);
      }
    };
    adapter.setOnItemClickListener((adapter, view, position) -> {
      LanguageItem languageItem = languageItems.get(position);
      // Tapping the language that is already selected does nothing.
      if (!languageItem.selected) {
        LocaleSettings.getInstance().setLanguage(languageItem.code);
        // Reloads the items so the check mark moves before the restart begins.
        ChangeLanguageActivity.this.loadLanguageItems();
        ChangeLanguageActivity.this.restartWithNewLanguage();
      }
    });
    // The adapter has to exist before this call, because loadLanguageItems ends with
    // adapter.setNewData.
    loadLanguageItems();
    recyclerView.setAdapter(adapter);
  }

  private void navigateBack(View view) {
    ActivityStack.getInstance().popToOrStartNoExtra(SettingsActivity.class);
  }

  private void restartWithNewLanguage() {
    updateLocale();
    DeviceManager.getInstance().clearConfig();
    versionChecker.clear();
    WidgetManager.INSTANCE.updateWidget(this);
    Intent intent = new Intent(this, ChangeLanguageActivity.class);
    // NEW_TASK together with CLEAR_TASK discards the current task's activities, so every screen is
    // rebuilt with the new locale.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
  }

  private void loadLanguageItems() {
    String language = LocaleSettings.getInstance().getLanguage();
    // The same list instance is cleared and refilled on each call, and the adapter is handed that
    // list every time.
    languageItems.clear();
    for (int i = 0; i < languageNameIds.length; i++) {
      LanguageItem languageItem = new LanguageItem();
      int nameId = languageNameIds[i];
      String code = languageCodes[i];
      languageItem.nameRes = nameId;
      languageItem.code = code;
      // Selection is an exact match between the stored language and each code. A stored "ja"
      // checks only the Japanese row, and a stored value that matches no code leaves every row
      // unchecked.
      languageItem.selected = language.equals(code);
      languageItems.add(languageItem);
    }
    adapter.setNewData(languageItems);
  }

  @Override public void onBackPressed() {
    // System back and the title arrow both go through navigateBack, so they end on the same
    // screen.
    navigateBack(null);
  }

  class LanguageItem {
    int nameRes;
    String code;
    boolean selected;
  }
}
