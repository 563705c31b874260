/*
 * Shows a two-level map from the launching intent as a scrolling list of sections. Each outer key
 * becomes a header row, and each inner key/value pair becomes a row beneath it. initViews flattens
 * the map into entries and hands that same list to a section adapter. The click handler indexes
 * into that list, so rows and entries stay aligned by position. Tapping a value row opens a dialog
 * with its full key and value text.
 */
package com.branenia.branenia.ui.dev;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DebugInfoActivity extends MBaseActivity {

	@BindView(R.id.recyclerView) RecyclerView recyclerView;

	HashMap<String, Object> extraData;
	private KeyValueAdapter adapter;

	List<KeyValueSectionEntity> entries = new ArrayList<>();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitleEnabled(true);
		setContentView(R.layout.activity_recyclerview);

		getTitleLayout().setTitle("Debug Info");
		getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

		// The extra must be a HashMap whose values are themselves Maps with String keys, because
		// the casts below rely on that. Sections appear in HashMap iteration order, which is not
		// sorted.
		extraData = (HashMap)getIntent().getSerializableExtra("EXTRA_DATA");

		for (String key : extraData.keySet()) {
			// Each header is added just before its own pairs, so a section with two pairs yields
			// three consecutive entries: header, pair, pair.
			KeyValueSectionEntity headerEntity = new KeyValueSectionEntity(true, key);
			entries.add(headerEntity);
			Map data = (Map)extraData.get(key);
			for (String key2 : (Set<String>)data.keySet()) {
				Object value = data.get(key2);
				KeyValueSectionEntity entity = new KeyValueSectionEntity(new KeyValue(key2, value));
				entries.add(entity);
			}
		}

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new KeyValueAdapter(R.layout.item_debug_info, R.layout.item_section_head, entries);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
				// pos is a valid index into entries because the adapter was built on this same
				// list.
				KeyValueSectionEntity keyValueSectionEntity = entries.get(pos);
				// Header rows are ignored, and only value rows open the dialog.
				if (!keyValueSectionEntity.isHeader) {
					showSingleButtonDialog(keyValueSectionEntity.t.key, keyValueSectionEntity.t.value.toString(),
							getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}


	/**
	 * Holds one inner pair; value may be any type and is displayed through toString.
	 */
	class KeyValue {
		String key;
		Object value;

		KeyValue(String k, Object v) {
			this.key = k;
			this.value = v;
		}
	}

	/**
	 * Each entry is either a header carrying only its text, or a row whose t field holds a
	 * KeyValue.
	 */
	private class KeyValueSectionEntity extends SectionEntity<KeyValue> {

		KeyValueSectionEntity(boolean isHeader, String header) {
			super(isHeader, header);
		}

		KeyValueSectionEntity(KeyValue keyValue) {
			super(keyValue);
		}
	}

	/**
	 * The base adapter calls convertHead for header entries using the section layout, and convert
	 * for all other entries using the item layout.
	 */
	private class KeyValueAdapter extends BaseSectionQuickAdapter<KeyValueSectionEntity, BaseViewHolder> {

		@Override
		protected void convert(BaseViewHolder helper, KeyValueSectionEntity item) {
			bindItem(helper, item );
		}

		@Override
		protected void convertHead(BaseViewHolder helper, KeyValueSectionEntity item) {
			bindHeader(helper, item);
		}

		KeyValueAdapter(int layoutResId, int sectionHeadResId, List<KeyValueSectionEntity> data) {
			super(layoutResId, sectionHeadResId, data);
		}

		protected void bindHeader(BaseViewHolder helper, KeyValueSectionEntity entity) {
			helper.setText(R.id.tv_name, entity.header);
		}

		protected void bindItem(BaseViewHolder helper, KeyValueSectionEntity entity) {
			helper.setText(R.id.tv_key, entity.t.key);
			// The value is rendered with toString, the same text the click dialog shows.
			helper.setText(R.id.tv_value, entity.t.value.toString());
		}

	}
}
