/*
 * Checks the Bluetooth printer screen against Robolectric's shadowed adapter. setUp grants
 * BLUETOOTH_CONNECT, enables the adapter and pairs one device named XP-58 at Screens.PRINTER, then
 * logs in as the owner. connect stores that printer in PreferenceUtils and presses the screen's
 * connect button. After that, the test-print and cash-drawer presses are checked byte for byte
 * through the socket's sink, which printed reads. tearDown calls destoryJabber on the shared
 * GlobalVar.jabberserver after each test.
 */
package com.drariza.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.MultiJabberServer;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;
import com.drariza.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluePrinterTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice(Screens.PRINTER);
		shadowOf(printer).setName("XP-58");
		// Only this device is bonded, so the device list shows exactly one row.
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		// The login must answer "success"; the tests then reach the print queue through
		// GlobalVar.jabberserver.
		assertEquals("success", Session.login(Session.OWNER));
	}

	@After
	public void tearDown() {
		GlobalVar.jabberserver.destoryJabber();
	}

	private Activity connect() throws Exception {
		// The name and address are saved before the screen opens and its connect button is
		// pressed.
		new PreferenceUtils(app).saveBlutToothName("XP-58");
		new PreferenceUtils(app).saveBlutToothAddress(Screens.PRINTER);
		Activity screen = Screens.open(BluePrinterActivity.class);
		screen.findViewById(R.id.bt_connectprinter).performClick();
		// Polls until the connect button is enabled again, which these tests take as the end of
		// the connection attempt.
		Session.waitFor(() -> screen.findViewById(R.id.bt_connectprinter).isEnabled());
		return screen;
	}

	/** The bytes the app wrote to the printer's socket, waiting until count of them came. */
	private byte[] printed(int count) throws Exception {
		InputStream sink = Screens.sink();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// Reads byte by byte until count bytes have come or 10 seconds have passed, sleeping 20 ms
		// whenever nothing is waiting.
		long end = System.currentTimeMillis() + 10000;
		while (got.size() < count && System.currentTimeMillis() < end) {
			if (sink.available() > 0) {
				got.write(sink.read());
			} else {
				Thread.sleep(20);
			}
		}
		// After the count is reached, waits 400 ms more and drains whatever else arrived, so extra
		// bytes make the array comparison fail instead of going unseen; on timeout the short array
		// fails it too.
		Thread.sleep(400);
		while (sink.available() > 0) {
			got.write(sink.read());
		}
		return got.toByteArray();
	}

	@Test
	public void choosingAPairedPrinterSavesAndShowsIt() {
		// as YtMainActivity's popup item "打印机" sends it
		Activity screen = Screens.open(BluePrinterActivity.class);
		screen.findViewById(R.id.bt_addprinter).performClick();
		// The add button starts BluetoothDeviceList for a result, and that same Intent then opens
		// the list.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(BluetoothDeviceList.class.getName(), request.intent.getComponent().getClassName());

		Activity list = Screens.open(BluetoothDeviceList.class, request.intent);
		ListView devices = list.findViewById(R.id.lvPairedDevices);
		assertEquals(1, devices.getCount());
		Screens.tap(devices, 0);
		// Hands the list's result code and Intent back to the printer screen, as Android would on
		// return.
		shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());

		assertEquals("XP-58", new PreferenceUtils(app).readBlutToothName());
		assertEquals(Screens.PRINTER, new PreferenceUtils(app).readBlutToothAddress());
		assertEquals("打印机名称：XP-58\n打印机地址：" + Screens.PRINTER,
				((TextView) screen.findViewById(R.id.tv_printername)).getText().toString());
	}

	@Test
	public void connectLinksTheQueue() throws Exception {
		Activity screen = connect();
		// Once connected, the queue reports itself linked and the status text shows success.
		assertTrue(GlobalVar.jabberserver.getLocalQunueBT().isLinkedPerinter());
		assertEquals("打印机连接成功!", ((TextView) screen.findViewById(R.id.tv_printerstatus)).getText().toString());
	}

	@Test
	public void testPrintWritesTheTestText() throws Exception {
		connect().findViewById(R.id.bt_printcheck).performClick();
		// The expected stream is the fixed leading bytes, then the GBK test text, then the fixed
		// trailing bytes; its size is how many bytes printed waits for.
		byte[] text = "测试打印页\n如果你能看到这样的打印，表示蓝牙打印机工作正常\n".getBytes("GBK");
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(new byte[] { 0x1B, '@', 0x1C, '&' });
		expected.write(text);
		expected.write(new byte[] { 0x1B, 'd', 4 });
		assertArrayEquals(expected.toByteArray(), printed(expected.size()));
	}

	@Test
	public void drawerButtonWritesTheDrawerKick() throws Exception {
		connect().findViewById(R.id.bt_opencashbox).performClick();
		// Nine bytes in all, and printed waits for exactly that many.
		byte[] expected = { 0x1B, '@', 0x1C, '&', 0x1B, 'p', 0, 25, (byte) 250 };
		assertArrayEquals(expected, printed(expected.length));
	}

	@Test
	public void unlinkedQueueWithAJobSendsTheTryConnectBroadcastOnce() throws Exception {
		// A job is queued without any connection made first.
		GlobalVar.jabberserver.getLocalQunueBT().addToQunue(new PrintFuncOpenCb());
		// After 2.5 seconds, the test counts the broadcasts carrying the try-connect action; there
		// must be exactly one.
		Thread.sleep(2500);
		long sent = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> MultiJabberServer.MSG_BROADCAST_TRYCONNECTPRINTER.equals(i.getAction())).count();
		assertEquals(1, sent);
	}
}
