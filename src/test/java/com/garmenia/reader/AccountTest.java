package com.garmenia.reader;

import static org.junit.Assert.assertEquals;

import com.garmenia.reader.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2-J6: the account jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends JobTestSupport {

    @Test
    public void registerThenLogIn() {
        MainActivity main = register("13900000001", "pass1234");
        assertEquals(main, MainActivity.instance);
        MyApplication.getApplication().cleanLoginMsg(app());
        login("13900000001", "pass1234");
    }
}
