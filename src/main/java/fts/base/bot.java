/*
 * Runs a long-polling Telegram bot with fixed credentials that prints each incoming update. Its
 * two send helpers build a photo or HTML text request and execute it, printing any API error
 * instead of rethrowing it.
 */
package fts.base;

import java.io.File;

import org.telegram.telegrambots.bots.TelegramLongPollingBot;
import org.telegram.telegrambots.meta.api.methods.send.SendMessage;
import org.telegram.telegrambots.meta.api.methods.send.SendPhoto;
import org.telegram.telegrambots.meta.api.objects.Update;
import org.telegram.telegrambots.meta.exceptions.TelegramApiException;

public class bot extends TelegramLongPollingBot {

    private String token,name;


    public bot() {
        super();
        this.token="YOUR_BOT_TOKEN";
        this.name="example_post_bot";
        // The JVM system property bot.api overrides the API base URL; when it is unset, the
        // options keep their existing base URL.
        getOptions().setBaseUrl(System.getProperty("bot.api",getOptions().getBaseUrl()));

    }



    @Override
    public void onUpdateReceived(Update upd) {
        System.out.println(upd);

    }

    public void SendPic(long chatid, String path, String desc) {
        SendPhoto sp=new SendPhoto();
        sp.setCaption(desc);
        sp.setChatId(chatid);
        sp.setPhoto(new File(path));
        try {
            execute(sp);
        } catch (TelegramApiException e) {
            e.printStackTrace();
        }
    }

    public void SendMsg(long chatid, String text) {
        SendMessage sendMessage = new SendMessage();
        // The text is parsed as HTML, so tags in it are rendered rather than shown literally.
        sendMessage.setParseMode("html");
        sendMessage.setChatId(chatid);
        sendMessage.setText(text);
        try {
            execute(sendMessage);
        } catch (TelegramApiException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getBotUsername() {
        return name;
    }


    @Override
    public String getBotToken() {
        return token;
    }
}
