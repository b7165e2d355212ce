package com.jallelia.secondcanvasexhibition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

public class WelcomeTest extends AppTest {
  @Test
  public void welcomeScreenShowsTheProjectsLanguagesAndTexts() throws Exception {
    configure("demo", 0);
    launch(false);
    RecyclerView languages = (RecyclerView) host.find("rvExhibs");
    assertTrue(host.settleUntil(() -> languages.getAdapter() != null && languages.getChildCount() == 2, 10000));
    assertEquals("Welcome to the Night Gallery", ((TextView) host.find("txtWelcome")).getText().toString());
  }

  @Test
  public void withNoProjectHashTheErrorShows() throws Exception {
    launch(false);
    assertEquals(app().getString(R.string.exhibition_error_hash_null), ((TextView) host.find("txtError")).getText().toString());
  }
}
