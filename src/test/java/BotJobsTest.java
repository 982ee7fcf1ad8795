/*
 * Runs the program's entry point include.main and the bot class against an in-process HTTP server
 * that imitates the Bot API, then checks the files that server saved and the lines it printed.
 * Class setup starts that server on a free port, sets the bot.api system property to its URL and
 * redirects standard output into one shared buffer. Because that buffer and the saved-photo folder
 * are shared by all tests, each assertion searches for its own text instead of matching the whole
 * output.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.telegram.telegrambots.ApiContextInitializer;

import fts.base.bot;
import fts.base.include;

/** The bot's jobs, run through the program's own code against the Bot API stand-in of stubs/. */
public class BotJobsTest {

    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static BotApi api;
    private static File sent;

    @BeforeClass
    public static void startStandIn() throws Exception {
        sent = Files.createTempDirectory("sent").toFile();
        api = new BotApi(0, sent);
        System.setProperty("bot.api", "http://127.0.0.1:" + api.server.getAddress().getPort() + "/bot");
        System.setOut(new PrintStream(out, true));
    }

    @Test
    public void postsEachJpgOfTheFolderToTheChannel() throws Exception {
        Path pics = Files.createTempDirectory("pics");
        // The bytes include CR LF and a "--" pair, like the framing around a multipart boundary,
        // so the byte-for-byte comparison below checks that the upload survives intact.
        Files.write(pics.resolve("one.jpg"), new byte[] {(byte) 0xFF, (byte) 0xD8, '\r', '\n', '-', '-', 0, (byte) 0xD9});
        Files.write(pics.resolve("two.jpg"), "second\r\n".getBytes());
        Files.write(pics.resolve("notes.txt"), "not a picture".getBytes());
        include.main(new String[] {pics.toString()});
        // Only the two .jpg files may arrive, so notes.txt must be skipped.
        assertEquals(Set.of("one.jpg", "two.jpg"), Set.of(sent.list()));
        for (String name : sent.list()) {
            assertArrayEquals(Files.readAllBytes(pics.resolve(name)), Files.readAllBytes(sent.toPath().resolve(name)));
            // The \S* before the name lets the caption carry any prefix without spaces, as long as
            // it ends with the file name.
            assertTrue(out.toString().matches("(?s).*sendPhoto chat=-1001525691693 caption=\\S*" + name + " file=.*"));
        }
    }

    @Test
    public void printsEachUpdateTheBotReceives() throws Exception {
        include.main(new String[] {Files.createTempDirectory("empty").toString()});
        api.queue("hello bot");
        // Waits up to 50 × 100 ms, about five seconds, because the update is printed after
        // include.main has returned.
        for (int i = 0; i < 50 && !out.toString().contains("text='hello bot'"); i++) {
            Thread.sleep(100);
        }
        assertTrue(out.toString().contains("text='hello bot'"));
    }

    @Test
    public void sendsHtmlMessages() {
        // The telegrambots library needs ApiContextInitializer.init() to run before a bot object
        // is built.
        ApiContextInitializer.init();
        new bot().SendMsg(42, "<b>bold & \"quoted\"</b>");
        assertTrue(out.toString().contains("sendMessage chat=42 parse_mode=html text=<b>bold & \"quoted\"</b>\n"));
    }
}
