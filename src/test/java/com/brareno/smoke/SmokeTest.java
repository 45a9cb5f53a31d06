package com.brareno.smoke;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void pkg() {
    assertEquals("com.brareno.unitysdk", RuntimeEnvironment.getApplication().getPackageName());
    assertEquals("OK", RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources().getIdentifier("pp_ok","string","com.brareno.unitysdk")));
  }
}
