/*
 * Walks the school-bus module as a teacher and as a parent and compares what the map shows with
 * the trips seeded in the fake server. A teacher goes through a class picker and then a student
 * picker, while a parent goes straight to a child picker. Both end on a map whose overlays are
 * expected in the order polyline, start marker, end marker. The helpers turn the seeded points and
 * the map's LatLng values into "lat,lng" strings so they compare as lists of text.
 */
package com.valrinia.intelligenceschool.module.schoolbus.ui;

import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.widget.EmptyLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import campus.server.SchoolBusData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SchoolBusTest extends AppTestBase
{
    @Test
    public void teacherPicksClassAndStudentAndSeesTheTrack() throws Exception
    {
        // This account logs in as a teacher, so the module opens on the class picker; the parent
        // account used later opens on the student picker.
        SchoolBusSelectClassActivity classes = openHomeModule(startLoggedIn("13800000001"), "schoolBus", SchoolBusSelectClassActivity.class);
        clickRow(classes.findViewById(R.id.recyclerView), 0);
        SchoolBusSelectStudentActivity students = startNext(SchoolBusSelectStudentActivity.class);
        clickRow(students.findViewById(R.id.recyclerView), 0);
        SchoolBusBaiDuLocActivity map = startNext(SchoolBusBaiDuLocActivity.class);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Overlays are drawn after the track loads; a count of three means the line and both end
        // markers are in place.
        waitFor(() -> baiduMap.getOverlays().size() == 3);

        // Trip index 1 is drawn on the live map, while the history test below draws trip index 0.
        List<String> seeded = points(server.store().schoolBus.trips.get(1));
        Polyline line = (Polyline) baiduMap.getOverlays().get(0);
        Marker start = (Marker) baiduMap.getOverlays().get(1);
        Marker end = (Marker) baiduMap.getOverlays().get(2);
        assertEquals(seeded, text(line.getPoints()));
        assertEquals(seeded.get(0), text(start.getPosition()));
        // The end marker sits on the seeded point at index 4, so the seeded trip needs at least
        // five points.
        assertEquals(seeded.get(4), text(end.getPosition()));
        assertEquals(R.drawable.school_bus_leave_icon, end.getIcon().getResourceId());
        // The map camera is centred on that same end point.
        assertEquals(seeded.get(4), text(baiduMap.getMapStatus().target));
    }

    @Test
    public void parentPicksTheOwnChild() throws Exception
    {
        SchoolBusSelectStudentActivity students = openHomeModule(startLoggedIn("13800000002"), "schoolBus", SchoolBusSelectStudentActivity.class);
        clickRow(students.findViewById(R.id.recyclerView), 0);
        // The picker stays on screen after the click, so its title and single-child list can still
        // be checked.
        assertEquals("选择孩子", ((TextView) students.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(1, students.<android.support.v7.widget.RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
        SchoolBusBaiDuLocActivity map = startNext(SchoolBusBaiDuLocActivity.class);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        waitFor(() -> baiduMap.getOverlays().size() == 3);
        assertEquals(points(server.store().schoolBus.trips.get(1)), text(((Polyline) baiduMap.getOverlays().get(0)).getPoints()));
    }

    @Test
    public void historyShowsThePreviousTrip() throws Exception
    {
        SchoolBusSelectStudentActivity students = openHomeModule(startLoggedIn("13800000002"), "schoolBus", SchoolBusSelectStudentActivity.class);
        clickRow(students.findViewById(R.id.recyclerView), 0);
        SchoolBusBaiDuLocActivity map = startNext(SchoolBusBaiDuLocActivity.class);
        map.findViewById(R.id.tvRight).performClick();
        SchoolBusHistoryActivity history = startNext(SchoolBusHistoryActivity.class);
        BaiduMap baiduMap = ((MapView) history.findViewById(R.id.bmapView)).getMap();
        waitFor(() -> baiduMap.getOverlays().size() == 3);

        // Position and icon are joined into one string, so a mismatch in either shows in a single
        // failure message.
        List<String> seeded = points(server.store().schoolBus.trips.get(0));
        assertEquals(seeded, text(((Polyline) baiduMap.getOverlays().get(0)).getPoints()));
        Marker enter = (Marker) baiduMap.getOverlays().get(1);
        Marker leave = (Marker) baiduMap.getOverlays().get(2);
        assertEquals(seeded.get(0) + " " + R.drawable.school_bus_enter_icon, text(enter.getPosition()) + " " + enter.getIcon().getResourceId());
        assertEquals(seeded.get(4) + " " + R.drawable.school_bus_leave_icon, text(leave.getPosition()) + " " + leave.getIcon().getResourceId());
    }

    @Test
    public void aStudentWithoutRecordsShowsTheEmptyPage() throws Exception
    {
        SchoolBusSelectClassActivity classes = openHomeModule(startLoggedIn("13800000001"), "schoolBus", SchoolBusSelectClassActivity.class);
        // Row 1 is a class whose first student has no bus records.
        clickRow(classes.findViewById(R.id.recyclerView), 1);
        SchoolBusSelectStudentActivity students = startNext(SchoolBusSelectStudentActivity.class);
        clickRow(students.findViewById(R.id.recyclerView), 0);
        SchoolBusBaiDuLocActivity map = startNext(SchoolBusBaiDuLocActivity.class);
        EmptyLayout empty = map.findViewById(R.id.errorLayout);
        // The test waits for error state 3, the empty page named by this test, and with no track
        // no overlays are drawn.
        waitFor(() -> empty.getErrorState() == 3);
        List<Overlay> overlays = ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays();
        assertTrue(overlays.isEmpty());
        // Without a track, the map stays centred on these fixed coordinates.
        assertEquals("23.114838,113.464013", text(((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus().target));
    }

    private static List<String> points(SchoolBusData.Trip trip)
    {
        List<String> list = new ArrayList<>();
        for (SchoolBusData.Point point : trip.points) {
            // Parsing through Double makes the seeded strings print the way LatLng's double fields
            // do, so "23.10" and "23.1" both become "23.1" and compare equal.
            list.add(Double.parseDouble(point.latitude) + "," + Double.parseDouble(point.longitude));
        }
        return list;
    }

    private static List<String> text(List<LatLng> points)
    {
        List<String> list = new ArrayList<>();
        for (LatLng point : points) {
            list.add(text(point));
        }
        return list;
    }

    private static String text(LatLng point)
    {
        // This gives the same "lat,lng" form as points, built by string concatenation of the two
        // doubles.
        return point.latitude + "," + point.longitude;
    }
}
