package com.fafanfang.pokerlight_tv;

import F.I_2;

import app.audio.LicenseChannelHandler;
import app.audio.NsdRegistrationListener;
import app.audio.TvChannelHandler;
import app.audio.VoiceServiceFactory;
import app.audio.VoiceTestPlayer;

import io.flutter.embedding.android.FlutterActivity;

/** Hosts the Flutter screens and answers their calls on five method channels. */
public class MainActivity extends FlutterActivity {
   // The current NSD registration of the discovery channel, null when none is registered.
   public NsdRegistrationListener registrationListener;
   // The audio channel, which also carries playbackError and testFinished to the Dart side.
   public I_2 channel;
   private VoiceTestPlayer voicePlayer;

   public final VoiceTestPlayer audioSession() {
      if (voicePlayer == null) {
         voicePlayer = (VoiceTestPlayer) new VoiceServiceFactory(this).a();
      }
      return voicePlayer;
   }

   @Override
   public void configureFlutterEngine(G.c_2 engine) {
      super.configureFlutterEngine(engine);
      channel = new I_2(engine, "audio");
      channel.setMethodCallHandler(new TvChannelHandler(this, 0));
      new I_2(engine, "identity").setMethodCallHandler(new TvChannelHandler(this, 1));
      new I_2(engine, "update").setMethodCallHandler(new TvChannelHandler(this, 2));
      new I_2(engine, "discovery").setMethodCallHandler(new TvChannelHandler(this, 3));
      new I_2(engine, "license").setMethodCallHandler(new LicenseChannelHandler(this));
   }
}
