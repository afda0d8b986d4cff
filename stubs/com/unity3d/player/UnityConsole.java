// Stand-in for the Unity game's side of the bridge (the engine is not rebuilt): reads bridge calls typed on stdin,
// runs them on the main thread against the running activity and prints each return value; every message sent to
// Unity is printed by UnityPlayer.UnitySendMessage. Commands:
//   call|callS|callI|callZ|callV METHOD [JSON]    UnityBridgeDispatcher.call / callS / callI / callZ / callV
//   cb ID METHOD [JSON]                           UnityBridgeDispatcher.callJavaMethodNeedCallback with callback id ID
//   shot FILE.png                                 writes a picture of the activity's window
//   wait MS                                       lets the app run for MS milliseconds
//   quit
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class UnityConsole {
    private final Activity activity;
    private final Runnable idle;
    private final PrintStream out;

    /** idle runs the tasks that are due on the main looper (the host provides it). */
    public UnityConsole(Activity activity, Runnable idle, PrintStream out) {
        this.activity = activity;
        this.idle = idle;
        this.out = out;
    }

    /** Runs until quit or the end of input; the app keeps running (main looper, timers) while it waits for a line. */
    public void run(BufferedReader in) throws IOException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
            lines.add("quit");
        }, "unity-console-stdin");
        reader.setDaemon(true);
        pump(2000);
        out.println("ready: type a bridge call, e.g. call getSystemInfo {}   (quit ends)");
        reader.start();
        while (true) {
            String line;
            try {
                line = lines.poll(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            idle.run();
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            try {
                execute(line);
            } catch (Exception e) {
                out.println("error: " + e);
            }
            idle.run();
        }
    }

    private void execute(String line) throws IOException {
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "call":
            case "callS":
            case "callI":
            case "callZ":
            case "callV": {
                String[] args = rest.split("\\s+", 2);
                String method = args[0];
                String json = args.length > 1 ? args[1] : "{}";
                Object result;
                if (parts[0].equals("callS")) {
                    result = UnityBridgeDispatcher.callS(activity, method, json);
                } else if (parts[0].equals("callI")) {
                    result = UnityBridgeDispatcher.callI(activity, method, json);
                } else if (parts[0].equals("callZ")) {
                    result = UnityBridgeDispatcher.callZ(activity, method, json);
                } else if (parts[0].equals("callV")) {
                    UnityBridgeDispatcher.callV(activity, method, json);
                    result = "(void)";
                } else {
                    result = UnityBridgeDispatcher.call(activity, method, json);
                }
                out.println("return: " + result);
                break;
            }
            case "cb": {
                String[] args = rest.split("\\s+", 3);
                if (args.length < 2) {
                    out.println("usage: cb ID METHOD [JSON]");
                    return;
                }
                String json = args.length > 2 ? args[2] : "{}";
                out.println("return: " + UnityBridgeDispatcher.callJavaMethodNeedCallback(activity, args[1], json, Integer.parseInt(args[0])));
                break;
            }
            case "shot": {
                pump(0);
                View decor = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (FileOutputStream file = new FileOutputStream(rest.isEmpty() ? "shot.png" : rest)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                }
                out.println("wrote " + (rest.isEmpty() ? "shot.png" : rest));
                break;
            }
            case "wait":
                pump(Long.parseLong(rest.trim()));
                break;
            default:
                out.println("unknown command: " + parts[0] + " (call, callS, callI, callZ, callV, cb, shot, wait, quit)");
        }
    }

    /** Lets the app run: main-looper tasks, and answers that other threads post to it. */
    private void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            idle.run();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        idle.run();
    }
}
