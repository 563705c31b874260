/*
 * Settings screen with a sectioned list: a System header with language, widget, vibration and
 * on/off-confirmation rows, then an About header with terms and privacy. The two switch rows read
 * and write booleans in PrefsManager directly, and turning vibration on first asks for
 * confirmation in a dialog. Tapping any non-header row fetches the common config with a one-second
 * timeout, then opens the matching screen. Web pages use the config's URLs when it is available
 * and built-in fallbacks otherwise.
 */
package com.branenia.branenia.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.WebViewActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.ui.widget.WidgetConfigureActivity;
import com.branenia.model.config.CommonConfig;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends MBaseActivity {
  BaseSectionQuickAdapter<Entity, BaseViewHolder> sectionAdapter;
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  private List<Entity> entities;
  /**
   * Each id serves as the row label and also as the key that bindSwitchEntry and openEntity switch
   * on, so a new row needs matching handling there.
   */
  private int[] settingIds = new int[] {R.string.language, R.string.widget, R.string.vibration,
      R.string.onOffConfirmation};
  private int[] aboutIds = new int[] {R.string.terms, R.string.privacy};

  @Override protected void initViews(Bundle savedInstance) {
    setLoadingEnabled(true);

    setContentView(R.layout.activity_settings);
    getTitleLayout().setTitle(getString(R.string.settings));
    getTitleLayout().setLeftIcon(R.drawable.arraw_left, this::navigateBack);

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // entities is still null here. loadEntries at the end of initViews fills it and hands it to
    // the adapter.
    sectionAdapter = new BaseSectionQuickAdapter<Entity, BaseViewHolder>(R.layout.item_menu, R.layout.item_menu_head, entities) {
      @Override protected void convert(BaseViewHolder helper, Entity item) {
        bindSwitchEntry(helper, item);
      }

      @Override protected void convertHead(BaseViewHolder helper, Entity item) {
        bindEntry(helper, item);
      }

      // Header rows show their title string, while item rows pass the string resource id held in
      // t.
      protected void bindEntry(BaseViewHolder holder, Entity entry) {
        holder.setText(R.id.tv_name, entry.header);
      }

      protected void bindSwitchEntry(BaseViewHolder holder, Entity entry) {
        holder.setText(R.id.tv_name, entry.t);
        // Only these two rows get a switch in place of the disclosure arrow, and each switch shows
        // its own preference, which defaults to false.
        if (entry.t == R.string.vibration || entry.t == R.string.onOffConfirmation) {
          holder.setVisible(R.id.disclosure, false);
          holder.setVisible(R.id.switch_compat, true);
          Boolean checked = false;
          if (entry.t == R.string.vibration) {
            checked = PrefsManager.getInstance().getBoolean("appToggleVibrate", false);
            holder.setChecked(R.id.switch_compat, checked);
          }

          if (entry.t == R.string.onOffConfirmation) {
            checked = PrefsManager.getInstance().getBoolean("appToggleConfirmation", false);
            holder.setChecked(R.id.switch_compat, checked);
          }

          final boolean copyChecked = checked;
          // The confirmation switch is saved at once in either direction. For vibration, only
          // false is saved here; true is saved only when the dialog's Yes is chosen.
          holder.setOnCheckedChangeListener(R.id.switch_compat, (buttonView, isChecked) -> {
            if (entry.t == R.string.onOffConfirmation) {
              PrefsManager.getInstance().putBoolean("appToggleConfirmation", isChecked);
            } else {
              if (isChecked) {
                showVibrationDialog((CompoundButton) buttonView);
              } else {
                PrefsManager.getInstance().putBoolean("appToggleVibrate", false);
              }
              if (isChecked && !copyChecked || !isChecked && copyChecked) {
                String.format("Vibrate_%s", isChecked ? "on" : "off");
              }
            }
          });
        }
      }
    };
    sectionAdapter.setOnItemClickListener((holder, view, position) -> {
      // Position indexes entities directly, which works because the adapter was given this same
      // list; header taps do nothing.
      Entity entry = entities.get(position);
      if (!entry.isHeader) {
        // The config fetch is capped at one second, and on failure the entry still opens, just
        // with a null config.
        fetchCommonConfig().timeout(1L, TimeUnit.SECONDS).subscribe(new ResponseCallback<CommonConfig>() {
          @Override public void onFailure(int code, String msg) {
            openEntity(null, entry);
          }

          @Override public void onSuccess(CommonConfig data) {
            openEntity(data, entry);
          }
        });
      }
    });
    recyclerView.setAdapter(sectionAdapter);

    // Fills entities and passes them to the adapter, so it must run after sectionAdapter is
    // created.
    loadEntries();
  }

  /**
   * Only widget, language, terms and privacy navigate; the vibration and confirmation rows match
   * no case and do nothing. The config matters only for the two web pages.
   */
  private void openEntity(CommonConfig config, Entity entry) {
    switch (entry.t) {
      case R.string.widget:
        openActivity(WidgetConfigureActivity.class);
        break;
      case R.string.language:
        openActivity(ChangeLanguageActivity.class);
        break;
      case R.string.terms:
        Intent intent = new Intent(this, WebViewActivity.class);
        // Takes the config's terms URL when the fetch succeeded and a fixed fallback otherwise;
        // either one then goes through appendLocaleParams.
        String url = config == null ? "http://www.smarthome.example/app/term_of_use/" : config.getWebUrls().getTermsOfUse();
        intent.putExtra("EXTRA_URL", appendLocaleParams(url));
        intent.putExtra("EXTRA_TITLE", getString(R.string.terms));
        startActivity(intent);
        break;
      case R.string.privacy:
        Intent intentPri = new Intent(this, WebViewActivity.class);
        String urlPri = config == null
            ? "http://www.smarthome.example/app/privacy_policy/"
            : config.getWebUrls().getPrivacyPolicy();
        intentPri.putExtra("EXTRA_URL", appendLocaleParams(urlPri));
        intentPri.putExtra("EXTRA_TITLE", getString(R.string.policy));
        startActivity(intentPri);
        break;
    }
  }

  private void showVibrationDialog(CompoundButton checkBox) {
    // Yes stores vibration as on. No sets the switch back to off, which fires the change listener
    // again with false and stores false.
    this.showTwoButtonDialog(getString(R.string.hint), getString(R.string.vibrationAlertDesc),
        getString(R.string.yes), (dialog1, which) -> {
          PrefsManager.getInstance().putBoolean("appToggleVibrate", true);
        }, getString(R.string.no), (dialog12, which) -> {
          checkBox.setChecked(false);
        }).show();
  }

  private void loadEntries() {
    // Creates the list on first use and then rebuilds it from scratch, so repeated calls never
    // duplicate rows.
    if (entities == null) {
      entities = new ArrayList<>();
    }
    entities.clear();
    entities.add(new Entity(true, getString(R.string.system)));
    for (int entryId : settingIds) {
      entities.add(new Entity(entryId));
    }
    entities.add(new Entity(true, getString(R.string.about)));
    for (int entryId : aboutIds) {
      entities.add(new Entity(entryId));
    }
    sectionAdapter.setNewData(entities);
  }

  @Override public void onBackPressed() {
    navigateBack(null);
  }

  private void navigateBack(View view) {
    ActivityStack.getInstance().popToOrStart(MainActivity.class, 3);
  }

  /**
   * Section entry with an Integer payload: header rows carry a title string, and item rows carry a
   * string resource id in t.
   */
  private class Entity extends SectionEntity<Integer> {

    public Entity(boolean isHeader, String header) {
      super(isHeader, header);
    }

    public Entity(Integer t) {
      super(t);
    }
  }
}
