/*
 * Stand-in for the support library's notification builder, under the shrunk name the service
 * uses (a.c.g.a.d0). Fields: l the notification whose icon and flags are set directly, j the
 * colour, d the title, e the text; a() builds a real android.app.Notification through the
 * framework's Notification.Builder.
 */
package a.c.g.a;

import android.app.Notification;
import android.content.Context;

public class d0 {
    public final Context context;
    public final String channelId;
    public Notification l = new Notification();
    public int j;
    public CharSequence d;
    public CharSequence e;
    /** The big-text style that applies to this builder, set by c0. */
    public c0 m;

    public d0(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        l.when = System.currentTimeMillis();
    }

    public static CharSequence b(CharSequence text) {
        return text;
    }

    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(l.icon)
                .setColor(j)
                .setWhen(l.when)
                .setContentTitle(d)
                .setContentText(e);
        if (m != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(m.b));
        }
        Notification notification = builder.build();
        notification.flags |= l.flags;
        return notification;
    }
}
