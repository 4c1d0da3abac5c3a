/*
 * Starts the test service through IbpsApplication.run with a random port and temporary folders. It
 * checks the upload folder, the pid file, the bound port and the ext hook, then checks disposal
 * after close. A second test fakes a jar class path to check the default pid folder.
 */
package com.lc.ibps.cloud.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.TestApplication;
import com.lc.ibps.cloud.config.ApplicationConfig;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

class IbpsApplicationTest {

	@Test
	void startsServiceAndDisposesOnClose(@TempDir Path tmp) throws Exception {
		Path upload = tmp.resolve("upload");
		Path pidDir = tmp.resolve("pid");
		TestApplication.extRan = false;
		TestApplication.TestDisposableBean.executed = false;

		// Port 0 lets the server pick a free port, which ApplicationConfig must then report.
		ConfigurableApplicationContext context = IbpsApplication.run(TestApplication.class, "--server.port=0",
				"--spring.servlet.multipart.location=" + upload, "--app.pid-file-path=" + pidDir);
		try {
			assertTrue(Files.isDirectory(upload));
			// The pid file holds exactly the process id, with no trailing newline.
			assertEquals(String.valueOf(ProcessHandle.current().pid()), Files.readString(pidDir.resolve("pid")));
			int port = ((WebServerApplicationContext) context).getWebServer().getPort();
			assertTrue(port > 0);
			assertEquals(port, context.getBean(ApplicationConfig.class).getPort());
			assertTrue(TestApplication.extRan);
		} finally {
			// Closing in finally stops the server even when an assertion fails; disposal is
			// checked only after close.
			context.close();
		}
		assertTrue(TestApplication.TestDisposableBean.executed);
	}

	@Test
	void pidFolderDefaultsToFixedPathWhenRunFromJar() throws Exception {
		URL jarRoot = new URL("jar:file:/srv/app.jar!/BOOT-INF/classes!/");
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		// A loader with no parent that answers only the empty name, with a jar URL, makes the
		// class path root look like a jar. The finally block restores the original loader for
		// other tests.
		Thread.currentThread().setContextClassLoader(new ClassLoader(null) {
			@Override
			public URL getResource(String name) {
				return name.isEmpty() ? jarRoot : null;
			}
		});
		try {
			assertEquals("/tmp/ibps/v3/pid", new ApplicationConfig().getPidFilePath());
		} finally {
			Thread.currentThread().setContextClassLoader(original);
		}
	}
}
