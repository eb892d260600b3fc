package com.cyrelio.guangdianpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeSetTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Start.useLoopbackWifi();
		GlobalInstance.lampinfo_array.clear();
	}

	@Test
	public void searchListsSavesAndReloadsAnsweringLamps() throws Exception {
		TimeSet activity = Robolectric.buildActivity(TimeSet.class).setup().get();
		try (DatagramSocket lamps = listen(new InetSocketAddress(50000))) {
			activity.btnSearch.performClick();
			byte[] probe = receive(lamps);
			assertArrayEquals(new byte[] { 0x01, 0x55, (byte) 0xAA }, probe);
			reply("127.0.0.2", "LAMP000001");
			reply("127.0.0.3", "LAMP000002");
			reply("127.0.0.2", "LAMP000001");
			reply("127.0.0.4", "LAMP00000\u0080");
			for (int i = 0; i < 300 && activity.progDlg.isShowing(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
		}
		assertFalse(activity.progDlg.isShowing());
		assertEquals(Arrays.asList("Light1", "Light2"), rowNames(activity));
		assertTrue(readFile("lampinfo").contains("LAMP000002"));

		GlobalInstance.lampinfo_array.clear();
		assertEquals(Arrays.asList("Light1", "Light2"), rowNames(Robolectric.buildActivity(TimeSet.class).setup().get()));
	}

	@Test
	public void aFailedProbeHidesTheDialogAndClearsTheTable() throws Exception {
		TimeSet activity = openWithTwoLamps(true);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(null);
		activity.btnSearch.performClick();
		for (int i = 0; i < 50 && activity.progDlg.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertFalse(activity.progDlg.isShowing());
		assertEquals(0, activity.content_layout.getChildCount());
	}

	@Test
	public void opensASavedListLongerThan1000Bytes() throws Exception {
		assertEquals(20, rowNames(openWithLamps(20, true)).size());
	}

	@Test
	public void headerAndRowChecksSelectLamps() throws Exception {
		TimeSet activity = openWithTwoLamps(true);
		activity.chkAllLayout.performClick();
		assertEquals("[false, false]", checkedStates());
		assertEquals(R.drawable.button_uncheck, shadowOf(activity.chkAllView.getDrawable()).getCreatedFromResId());

		activity.chkAllView.performClick();
		assertEquals("[true, true]", checkedStates());
		activity.chkLayoutArray.get(1).performClick();
		assertEquals("[true, false]", checkedStates());
		assertEquals(R.drawable.button_uncheck, shadowOf(activity.chkAllView.getDrawable()).getCreatedFromResId());
		activity.chkViewArray.get(1).performClick();
		assertEquals(R.drawable.button_check, shadowOf(activity.chkAllView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void renameSavesTheName() throws Exception {
		EditText name = (EditText) cell(openWithTwoLamps(true), 0, 1);
		name.setText("Kitchen");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(readFile("lampinfo").contains("\"name\":\"Kitchen\""));
	}

	@Test
	public void resetSendsTheResetCommandToThatLamp() throws Exception {
		TimeSet activity = openWithTwoLamps(true);
		try (DatagramSocket lamp = listen(new InetSocketAddress("127.0.0.3", 50000))) {
			cell(activity, 1, 2).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Reset the Light(Light2)?", shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < GlobalInstance.g_repeatTime; i++)
				assertArrayEquals(new byte[] { 0x09, 0x00, 0x5A }, receive(lamp));
		}
	}

	@Test
	public void submitNeedsACheckedLampThenSendsTheTimeAndOpensMainMenu() throws Exception {
		TimeSet activity = openWithTwoLamps(false);
		try (DatagramSocket lamps = listen(new InetSocketAddress(50000))) {
			activity.btnSubmit.performClick();
			assertEquals("Select at least one lamp", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			lamps.setSoTimeout(1000);
			assertThrows(SocketTimeoutException.class, () -> receive(lamps));
			assertEquals(null, shadowOf(activity).getNextStartedActivity());

			activity.chkLayoutArray.get(0).performClick();
			activity.btnSubmit.performClick();
			byte[] time = receive(lamps);
			for (int i = 1; i < GlobalInstance.g_repeatTime; i++)
				assertArrayEquals(time, receive(lamps));
			assertEquals(8, time.length);
			assertEquals(2, time[0]);
			assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, time[1]);
			int sum = 0;
			for (int i = 0; i < 7; i++)
				sum += time[i];
			assertEquals(sum & 0xff, time[7] & 0xff);
			assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private TimeSet openWithTwoLamps(boolean checked) throws Exception {
		return openWithLamps(2, checked);
	}

	// lamp i is Light<i> at 127.0.0.<i + 1>
	private TimeSet openWithLamps(int count, boolean checked) throws Exception {
		StringBuilder lamps = new StringBuilder("{\"lamps\":[");
		for (int i = 1; i <= count; i++)
			lamps.append(i > 1 ? "," : "").append("{\"name\":\"Light" + i + "\",\"id\":\"LAMP" + (100000 + i) + "\",\"ip\":\"127.0.0."
					+ (i + 1) + "\",\"port\":50000,\"checked\":" + checked + "}");
		try (FileOutputStream out = app.openFileOutput("lampinfo", Context.MODE_PRIVATE)) {
			out.write(lamps.append("]}").toString().getBytes());
		}
		return Robolectric.buildActivity(TimeSet.class).setup().get();
	}

	private String readFile(String name) throws Exception {
		try (FileInputStream in = app.openFileInput(name)) {
			return new String(in.readAllBytes());
		}
	}

	private static String checkedStates() {
		boolean[] states = new boolean[GlobalInstance.lampinfo_array.size()];
		for (int i = 0; i < states.length; i++)
			states[i] = GlobalInstance.lampinfo_array.get(i).checked;
		return Arrays.toString(states);
	}

	// column 0 holds the check image, 1 the name, 2 "reset"
	private static View cell(TimeSet activity, int row, int column) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.content_layout.getChildAt(row)).getChildAt(column);
		return layout.getChildAt(0);
	}

	private static List<String> rowNames(TimeSet activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < activity.content_layout.getChildCount(); i++)
			names.add(((EditText) cell(activity, i, 1)).getText().toString());
		return names;
	}

	private static DatagramSocket listen(InetSocketAddress address) throws Exception {
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(address);
		socket.setSoTimeout(10000);
		return socket;
	}

	private DatagramPacket last;

	private byte[] receive(DatagramSocket socket) throws Exception {
		last = new DatagramPacket(new byte[64], 64);
		socket.receive(last);
		return Arrays.copyOf(last.getData(), last.getLength());
	}

	// answers the last probe from the lamp's own address
	private void reply(String lampAddress, String id) throws Exception {
		byte[] data = ("\u0001" + id).getBytes(StandardCharsets.ISO_8859_1);
		try (DatagramSocket lamp = new DatagramSocket(new InetSocketAddress(lampAddress, 0))) {
			lamp.send(new DatagramPacket(data, data.length, last.getSocketAddress()));
		}
	}
}
