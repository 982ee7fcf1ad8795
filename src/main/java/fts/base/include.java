/*
 * Posts images from the directory named by the first program argument to one fixed Telegram chat,
 * in random order. main registers a bot, lists the directory, shuffles the paths, then sends each
 * match with its file name as caption. Helpers also download a URL into a file named by its MD5
 * hash and read a text file into lines.
 */
package fts.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileSystems;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

import org.telegram.telegrambots.ApiContextInitializer;
import org.telegram.telegrambots.meta.TelegramBotsApi;
import org.telegram.telegrambots.meta.exceptions.TelegramApiRequestException;

public class include {

    /**
     * The file is named by the MD5 hex of the URL, so the same URL always maps to the same file
     * and a repeat download overwrites it; the returned path uses a backslash separator.
     */
    private static String download(String url, String dir) throws IOException, NoSuchAlgorithmException {
        String md5=md5(url);
        URL urll=new URL(url);
        URLConnection connection = urll.openConnection();
        InputStream is = connection.getInputStream();
        OutputStream out = new FileOutputStream(new File(dir+"\\"+md5+".jpg"));
        byte[] buffer = new byte[8192];
        int bytesRead;

        while ((bytesRead = is.read(buffer)) != -1)
        {
            out.write(buffer, 0, bytesRead);
        }

        is.close();
        out.close();
        return dir+"\\"+md5+".jpg";
    }
    private static String md5(String data) throws NoSuchAlgorithmException {
        MessageDigest m =
                MessageDigest.getInstance("MD5");

        // Passing data to the created MessageDigest Object
        m.update(data.getBytes());

        // Compute message digest of the input data
        // and return it as an uppercase hex string
        return new BigInteger(1, m.digest()).toString(16).toUpperCase();    }
    private static String[] linkList(String file) throws IOException {

        File f=new File(file);
        FileInputStream fi=new FileInputStream(f);
        BufferedReader bf=new BufferedReader(new InputStreamReader(fi));
        ArrayList<String> al=new ArrayList<>();
        while(bf.ready())
        {
            al.add(bf.readLine());
        }


        String[] str=new String[al.size()];

        for(int i=0;i!=str.length;i++)
        {
            str[i]=al.get(i);
        }
        al.clear();
        return str;
    }
    /**
     * Returns the full path of every entry directly under path, files and subdirectories alike,
     * echoing each one.
     */
    private static String[] fileList(String path)
    {
        File f=new File(path);
        File[] ff=f.listFiles();
        String[] paths=new String[ff.length];
        for(int i=0;i!=paths.length;i++)

        {
            paths[i]=ff[i].getPath();
            System.out.println(paths[i]);
        }

        return paths;

    }
    public static void main(String[] args) throws IOException, NoSuchAlgorithmException, InterruptedException {
        // The API context must be initialised before TelegramBotsApi is created and the bot
        // registered.
        ApiContextInitializer.init();
        TelegramBotsApi botapi = new TelegramBotsApi();
        bot bm=new bot();
        try {
            botapi.registerBot(bm);
        } catch (TelegramApiRequestException e) {
            e.printStackTrace();
        }
        System.out.println(0);

        String[] ls=fileList(args[0]);
        Random rnd=new Random(System.currentTimeMillis());
        // shuffle the file list
        for(int i=0;i!=ls.length;i++)
        {
            // Swaps position i with a random index t in 0..i, which leaves every ordering equally
            // likely; at i=0 t is always 0, and at i=2 t is 0, 1 or 2.
            int t=rnd.nextInt(i+1);
            String buf=ls[t];
            ls[t]=ls[i];
            ls[i]=buf;
        }
        for(int i=0;i!=ls.length;i++)
        {
            // This is a case-sensitive match anywhere in the path, so .JPG files are skipped.
            if(ls[i].contains(".jpg"))
            {
                FileSystems.getDefault().getPath(ls[i]);

                System.out.println(ls[i]);
                // The caption is the text after the last backslash, so C:\pics\cat.jpg gives
                // cat.jpg; with no backslash, lastIndexOf returns -1 and the whole path is used.
                bm.SendPic(-1001525691693L,ls[i],ls[i].substring(ls[i].lastIndexOf('\\')+1));
                // Waits one second before the next send.
                Thread.sleep(1000);
            }

        }



    }

}
