/* Stand-in for androidx.appcompat, which Debian's aapt cannot build: the framework's Activity
 * does every member the app calls. */
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {
}
