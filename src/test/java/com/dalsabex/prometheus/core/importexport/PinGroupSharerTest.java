package com.dalsabex.prometheus.core.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinGroupItem;
import com.dalsabex.prometheus.core.model.PinGroupTree;
import com.dalsabex.prometheus.core.serialization.GroupSerializer;
import com.dalsabex.prometheus.core.ui.PinHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PinGroupSharerTest {

    @Test
    public void groupIsWrittenInTheShareFormatAndReadBackWithItsPins() throws Exception {
        PrometheusApp app = TestApp.withBasePackage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        PinGroup group = app.database.pinGroups.getFirst();
        Pin pin = PinHelper.newCustomPin(app, app.database.cards.findByOrdinal(36));
        pin.x = 0.2;
        pin.y = 0.4;
        app.database.pins.insert(pin);
        ImportBuffer waiting = new ImportBuffer();
        waiting.ordinal = app.database.waitingPins.getNextOrdinal();
        waiting.title = "Wartend";
        waiting.card = 101;
        waiting.bodyRegion = 1;
        waiting.x = 0.5;
        waiting.y = 0.5;
        waiting.pinGroup = group.ordinal;
        app.database.waitingPins.insert(waiting);

        Uri uri = new PinGroupSharer().createAttachmentUri(activity, "gruppe.lkpins", Collections.singletonList(group));

        assertNotNull(uri);
        File file = new File(activity.getCacheDir(), "pingroups/gruppe.lkpins");
        JSONArray json = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        PinGroupTree tree = new GroupSerializer().loadGroups(json, app);
        PinGroupItem item = tree.getItems().get(0);
        assertEquals(group.uuid, item.getGroup().uuid);
        assertEquals(group.name, item.getGroup().name);
        assertTrue(item.getGroup().defaultGroup);
        // The group is known here already, so it starts hidden and unselected.
        assertTrue(item.isHidden());
        assertFalse(item.isSelected());
        assertEquals(2, item.getCards().size());
        ImportBuffer first = item.getCards().get(0);
        assertEquals("Custom Pin", first.title);
        assertEquals(Integer.valueOf(36), first.card);
        assertEquals(Integer.valueOf(1), first.bodyRegion);
        assertEquals(0.4, first.y, 1e-9);
        assertEquals("Wartend", item.getCards().get(1).title);
        assertEquals(Integer.valueOf(101), item.getCards().get(1).card);
    }
}
