package com.welravio.app.digitalcity.activity;

import com.welravio.app.digitalcity.activity.login.ModifyActivity;

/**
 * The member's own page opened from the avatar of the own personal center (request 4): the
 * profile editor, which returns RESULT_OK after a save.
 */
public class UserHomepageActivity extends ModifyActivity {
}
