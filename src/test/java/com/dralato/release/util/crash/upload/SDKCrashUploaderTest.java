/*
 * Runs a local HTTP server in place of the crash server and drives SDKCrashUploader and
 * CrashReportService against it. Each request is recorded as its URI plus body, after its answer
 * has been sent. Report and file answers can be switched per test, and before each test one crash,
 * c1, is planted with a report and a non-empty log.
 */
package com.dralato.release.util.crash.upload;

import static org.junit.Assert.*;

import com.dralato.release.api.CrashReportMetadata;
import com.dralato.release.net.BaseApi;
import com.dralato.release.service.CrashReportService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class SDKCrashUploaderTest {

    private static final String ACCEPTED = "{\"code\":0}";
    private static final String REPORT = "{\"crashId\":\"c1\",\"platformId\":\"p1\",\"stackTrace\":\"at Foo\"}";

    /**
     * The server's threads write this list while the test reads it, hence a concurrent list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile String reportAnswer = ACCEPTED;
    private volatile String fileAnswer = ACCEPTED;
    private HttpServer server;
    private File crashFile;
    private File logFile;

    @Before
    public void startServerAndPlantCrash() throws Exception {
        // Port 0 lets the system pick a free port, which then goes into the static serverUrl.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes());
            byte[] answer = (request.startsWith("/crash/file") ? fileAnswer : reportAnswer).getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            received.add(request);
        });
        server.start();
        BaseApi.serverUrl = "http://localhost:" + server.getAddress().getPort();
        crashFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/crash/c1_crash.log");
        logFile = new File(crashFile.getParent(), "c1_log.log");
        crashFile.getParentFile().mkdirs();
        Files.write(crashFile.toPath(), REPORT.getBytes());
        Files.write(logFile.toPath(), "log line".getBytes());
    }

    @Test
    public void cachedCrashIsUploadedThenDeleted() throws Exception {
        uploadAndWaitFor(3);
        // The metadata comes first, without its stack trace, then the non-empty log, then the
        // crash file carrying the full report.
        assertEquals("[/crash/report crashId=c1&platformId=p1, /crash/file?platformId=p1&crashId=c1&name=c1_log.log log line, "
                + "/crash/file?platformId=p1&crashId=c1&name=c1_crash.log " + REPORT + "]", received.toString());
        assertFalse(crashFile.exists() || logFile.exists());
    }

    @Test
    public void refusedFilesStayForTheNextStart() throws Exception {
        fileAnswer = "{\"code\":1,\"message\":\"refused\"}";
        // The metadata is accepted but the log is refused, so nothing is deleted and the crash
        // file is never sent.
        uploadAndWaitFor(2);
        assertEquals(2, received.size());
        assertTrue(crashFile.exists() && logFile.exists());
    }

    @Test
    public void onlyAnExplicitCodeZeroIsSuccess() throws Exception {
        // Code 0 must give true; code 2, no code and a non-JSON body must give false. A null
        // answer stops the server, so the connection fails and must also give false.
        for (String answer : new String[]{ACCEPTED, "{\"code\":2}", "{}", "not json", null}) {
            if (answer == null) {
                server.stop(0);
            }
            reportAnswer = answer;
            LinkedBlockingQueue<Boolean> result = new LinkedBlockingQueue<>();
            new CrashReportService().uploadMetadata(new CrashReportMetadata(REPORT), result::add);
            // answer == ACCEPTED compares references, so it is true only for the constant itself.
            // If no callback comes, poll returns null after 20 seconds and the assertion fails.
            assertEquals(answer, answer == ACCEPTED, result.poll(20, TimeUnit.SECONDS));
        }
    }

    private void uploadAndWaitFor(int requests) throws InterruptedException {
        SDKCrashUploader.getInstance().uploadCachedCrashes(RuntimeEnvironment.getApplication());
        // Polls up to 200 times 50 ms, ten seconds in all, for the expected number of requests.
        for (int i = 0; i < 200 && received.size() < requests; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500); // lets the last answer be handled
    }
}
