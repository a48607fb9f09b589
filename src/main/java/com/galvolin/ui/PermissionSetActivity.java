/*
 * Lists the extra permissions from the platform's static configuration, one row per map entry
 * showing its description, and opens a system settings screen when a row's setting view is tapped.
 * Notification permissions go to the app's notification settings, and any other key goes to the
 * app details page. Each target falls back to broader settings screens when no activity can handle
 * it. If the chosen screen fails to start, the failure is logged and the user stays on this list.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionSetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TR.layout.gg_permission_set);

        List<PermissionEntry> permissionEntries = new ArrayList<>();
        Map<String, String> permissionMap = GalvolinPlatform.getInstance().getStaticConfig().getExtraPermissionMap();
        // Row order follows the map's iteration order. The key is the permission name and the
        // value is the text shown.
        for (Map.Entry<String, String> entry : permissionMap.entrySet()) {
            permissionEntries.add(new PermissionEntry(entry.getKey(), entry.getValue()));
        }

        ListView listView = findViewById(TR.id.gg_list_permission);
        View header = View.inflate(this, TR.layout.gg_permission_header, null);
        // The header sits above the rows as a non-data item, while getView still receives
        // positions into permissionEntries.
        listView.addHeaderView(header);
        listView.setAdapter(new PermissionAdapter(this, permissionEntries));

        findViewById(TR.id.gg_permission_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void openPermissionSetting(String permission) {
        try {
            Intent intent;
            // Both the NOTIFICATION_SERVICE and POST_NOTIFICATIONS keys route to notification
            // settings, and any other key gets the general app page.
            if (permission.equals("NOTIFICATION_SERVICE") || permission.equals("POST_NOTIFICATIONS")) {
                intent = notificationSettingsIntent(this);
            } else {
                intent = createSettingsIntent(this);
            }

            startActivity(intent);
        } catch (Exception e) {
            Debug.w("PermissionSetActivity", e);
        }
    }

    /**
     * Tries the app's own details page first, then the application settings list. As a last resort
     * it returns the manage applications intent without checking that it resolves.
     */
    private static Intent createSettingsIntent(Context context) {
        Intent appDetailsSettingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .setData(appPackageUri(context));
        if (canResolve(context, appDetailsSettingsIntent)) {
            return appDetailsSettingsIntent;
        }

        Intent appSettingsIntent = new Intent("android.settings.APPLICATION_SETTINGS");
        if (canResolve(context, appSettingsIntent)) {
            return appSettingsIntent;
        }

        return new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
    }

    /**
     * resolveActivity returns null when no installed activity matches, and that result chooses
     * each fallback step.
     */
    private static boolean canResolve(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    private static Uri appPackageUri(Context context) {
        return Uri.parse("package:" + context.getPackageName());
    }

    private static Intent notificationSettingsIntent(Context context) {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        // The package is passed as an extra rather than as data. If nothing handles this intent,
        // the generic app settings chain is used instead.
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        if (canResolve(context, intent)) {
            return intent;
        }
        return createSettingsIntent(context);
    }

    private class PermissionAdapter extends ArrayAdapter<PermissionEntry> {

        private final LayoutInflater inflater;

        public PermissionAdapter(Context context, List<PermissionEntry> permissionEntries) {
            super(context, TR.layout.gg_permission_item);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addAll(permissionEntries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PermissionEntry entry = getItem(position);
            // A new holder is made on each call, but it is replaced by the tagged one when a row
            // is recycled.
            PermissionViewHolder holder = new PermissionViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(TR.layout.gg_permission_item, parent, false);
                holder.nameView = convertView.findViewById(TR.id.gg_permission_name);
                holder.settingView = convertView.findViewById(TR.id.gg_permission_setting);
                convertView.setTag(holder);
            } else {
                holder = (PermissionViewHolder) convertView.getTag();
            }

            holder.nameView.setText(entry.description);
            // The listener is rebound every time because a recycled row may now show a different
            // entry.
            holder.settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPermissionSetting(entry.permission);
                }
            });

            return convertView;
        }
    }

    private static class PermissionEntry {
        String permission;
        String description;

        public PermissionEntry(String permission, String description) {
            this.permission = permission;
            this.description = description;
        }
    }

    private static class PermissionViewHolder {
        TextView nameView, settingView;
    }
}
