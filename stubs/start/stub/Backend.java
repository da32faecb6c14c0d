package stub;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Starts the backend stand-in (stubs/server/BackendServer.java) as a child process for the tests and the
 * start command, once per JVM, and reads the SMS codes it prints to its log. Plain JDK only, because it is
 * also called from inside Robolectric's sandbox class loader, where statics can exist once per loader; the
 * "already started" mark is therefore a system property and the lock an interned string, both JVM-wide.
 */
public final class Backend {

    private static final String STARTED = "stub.backend.started";
    private static final String LOCK = "stub.backend.lock";

    private Backend() {
    }

    public static synchronized void start() {
        synchronized (LOCK.intern()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            if (listening(80) && listening(443)) {
                System.setProperty(STARTED, "already running");
                return;
            }
            File log = logFile();
            File dir = log.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            ProcessBuilder builder = new ProcessBuilder(
                    System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    System.getProperty("server.source"), System.getProperty("tls.keystore"), "changeit");
            builder.redirectErrorStream(true);
            builder.redirectOutput(ProcessBuilder.Redirect.appendTo(log));
            final Process process;
            try {
                process = builder.start();
            } catch (IOException e) {
                throw new IllegalStateException("could not start the backend stand-in: " + builder.command(), e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    process.destroy();
                    try {
                        process.waitFor();
                    } catch (InterruptedException e) {
                        process.destroyForcibly();
                    }
                }
            }, "backend-stand-in-stop"));
            long deadline = System.currentTimeMillis() + 60000;
            while (!(listening(80) && listening(443))) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("the backend stand-in exited with code " + process.exitValue()
                            + "; see " + log.getAbsolutePath());
                }
                if (System.currentTimeMillis() > deadline) {
                    process.destroyForcibly();
                    throw new IllegalStateException("the backend stand-in did not open ports 80 and 443 within 60 s; see "
                            + log.getAbsolutePath());
                }
                sleep(200);
            }
            System.setProperty(STARTED, String.valueOf(process.pid()));
        }
    }

    /** The latest code the server printed ("SMS <phone> <code>") for this phone; waits up to 5 s for one. */
    public static String smsCode(String phone) {
        String prefix = "SMS " + phone + " ";
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            String code = null;
            try {
                List<String> lines = Files.readAllLines(logFile().toPath(), StandardCharsets.UTF_8);
                for (String line : lines) {
                    if (line.startsWith(prefix)) {
                        code = line.substring(prefix.length()).trim();
                    }
                }
            } catch (IOException e) {
                // the log is not there yet
            }
            if (code != null) {
                return code;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("no SMS code for " + phone + " in " + logFile().getAbsolutePath());
            }
            sleep(100);
        }
    }

    private static File logFile() {
        return new File(System.getProperty("server.log", "target/server.log"));
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
