// Stand-in for sign-in, which is not part of this code: stores the signed-in user's values where
// the app reads them.
package signin;

import android.content.Context;

import app.data.AppDataManager;

public class SignIn {
    public static void store(Context context, int userType, int userId, int studentId, String userName) {
        context.getSharedPreferences(AppDataManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppDataManager.KEY_ACCESS_TOKEN, "token-" + userId)
                .putInt(AppDataManager.KEY_USER_TYPE, userType)
                .putInt(AppDataManager.KEY_USER_ID, userId)
                .putInt(AppDataManager.KEY_STUDENT_ID, studentId)
                .putString(AppDataManager.KEY_USER_NAME, userName)
                .commit();
    }
}
