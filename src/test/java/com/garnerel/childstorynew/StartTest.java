/*
 * Robolectric tests of the app's first start and of its service clients. The first test expects
 * both databases to have been copied from raw resources by the time the test runs. The second uses
 * a context whose raw streams fail partway, to prove that a half-copied file is not taken as done.
 * The last test starts the stub server and checks how each client returns the server's answer.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.garnerel.storysDB.btingServer;
import com.melnovio.config.Config;
import com.melnovio.config.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartCopiesBothDatabasesFromTheRawResources() {
		// Both files sit under Config.db_url3 + "/child", and each holds data the two queries
		// below read back.
		assertTrue(new File(Config.db_url3 + "/child/child.db").exists());
		assertTrue(new File(Config.db_url3 + "/child/child_.db").exists());
		assertEquals("白雪公主", Config.Child.getData2("select class_name from bt_file where class_id=2"));
		assertEquals("Baby&&-1&&-1&&0&&-1", Config.Child_.getData2("select str from config where code=1"));
	}

	@Test
	public void aCopyThatFailsMidwayIsMadeAgainOnTheNextStart() {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources res = app.getResources();
		// Wraps the app so that each raw resource stream gives its first read(byte[]) and throws
		// on the second, leaving the copy cut off after one buffer.
		Context failing = new ContextWrapper(app) {
			public Resources getResources() {
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					public InputStream openRawResource(int id) {
						return new FilterInputStream(res.openRawResource(id)) {
							boolean read;

							public int read(byte[] b) throws IOException {
								if (read)
									throw new IOException("read error");
								read = true;
								return super.read(b);
							}
						};
					}
				};
			}
		};
		// The open fails after the copy breaks off, so isOpen is false.
		assertFalse(new ChildDb(failing, "half.db", R.raw.child).isOpen);
		// Reopening the same file name with the normal context copies again, and the class name
		// can then be read. A leftover half file would not satisfy this query.
		assertEquals("白雪公主", new ChildDb(app, "half.db", R.raw.child).getData2("select class_name from bt_file where class_id=2"));
	}

	@Test
	public void serviceClientsGetTheirAnswersFromTheServer() {
		TestSupport.server();
		// Records come back joined by "&#;" and fields by "&##". Two records are expected, and the
		// first one's first field is 1001.
		String[] records = WebServices.Execute_GetData_NewPlayFileList("20", "0").split("&#;");
		assertEquals(2, records.length);
		assertEquals("1001", records[0].split("&##")[0]);
		assertEquals("兑换码无效", WebServices.Execute_RegisterPromotionCode("dev1", "app", "NOSUCHCODE"));
		// The client hands back the server's answer as its text form, here "anyType{}" for the
		// request with "200".
		assertEquals("anyType{}", btingServer.GetData_NewPlayFile("200"));
	}
}
