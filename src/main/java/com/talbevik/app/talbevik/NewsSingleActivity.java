/*
 * Shows one news item: a JSON object passed as a string in the launching intent's "content" extra
 * gives the screen title and is handed whole to a NewsSingleAdapter, which fills a vertical
 * RecyclerView.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.NewsSingleAdapter;

public class NewsSingleActivity extends BaseActivity {

  public RecyclerView newsDetailsView;
  public NewsSingleAdapter adapter;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_news_single);

    initToolbar(false, true);

    // Default used when the intent has no "content" extra; when present, the extra must hold a
    // JSON object string, or getAsJsonObject throws.
    JsonObject content = new JsonObject();

    if (getIntent().hasExtra("content")) {
      content = new JsonParser().parse(getIntent().getExtras().getString("content")).getAsJsonObject();
    }

    setTitle(content.get("title").getAsString());

    newsDetailsView = (RecyclerView) findViewById(R.id.newsDetails);
    // Tells RecyclerView that adapter changes never resize the list view itself, so it can skip
    // relaying out its own bounds.
    newsDetailsView.setHasFixedSize(true);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    newsDetailsView.setLayoutManager(layoutManager);

    adapter = new NewsSingleAdapter(this, content);
    newsDetailsView.setAdapter(adapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Обработка нажатий кнопок на тулбаре
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    // Returns true for every item, so all menu events are consumed here and never reach the
    // superclass.
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
