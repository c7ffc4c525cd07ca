/*
 * Runs one client action on its own thread, picked by the integer command passed to the
 * constructor, so network and startup work stays off the caller's thread. Commands cover
 * connect-and-login, logout, loading the channel list, joining a channel, fetching a profile,
 * loading contact groups, and starting or ending the application. Results go back either as
 * dialogs on the midlet's canvas or through a callback on the context object, which each command
 * casts to the screen type it expects. An exception thrown in any branch is caught once at the end
 * and shown as a generic error dialog.
 */
package j2me.chatblazer.client;

import unnamed.RoomListScreen;
import unnamed.ChatUser;
import unnamed.ClientSession;
import unnamed.ImGetStatusResult;
import unnamed.ObtainChannelListResult;
import unnamed.ObtainProfileResult;
import unnamed.PortalCanvas;
import unnamed.ProfileForm;
import unnamed.RoomChannel;
import unnamed.RoomGroupChannel;

public final class MEClientMIDletClosure extends Thread {

/**
 * The context may be null, which turns off the callback or dialog reporting for commands that
 * check it. The param carries the command's input, such as the channel or user.
 */
public MEClientMIDletClosure(MEClientMIDlet midlet, int runCommand, Object context, Object param) {
      this.midlet = midlet;
      this.runCommand = runCommand;
      this.context = context;
      this.param = param;
   }

   public final void run() {
   	try {
	int code;
   switch(this.runCommand) {
   case 101:
      // With a null context, command 101 only connects: the login and every result message below
      // are skipped.
      code = MEClientMIDlet.tryConnect(this.midlet);
      if(this.context != null) {
         String message = null;
         if(code == 0) {
            MEClientMIDlet.canvasOf(this.midlet).removeDialogsOfType(1);
            // A connect result of 0 means the connection is up, so a progress dialog naming the
            // user is shown before logging in.
            MEClientMIDlet.canvasOf(this.midlet).showDialog(MEClientMIDlet.bundleOf(this.midlet).getFormattedString(3028, this.midlet.currentName), 0, 0, 0, 4);
            int loginResult;
            // A null password is sent as an empty string and is not hashed; any other password is
            // sent as its MD5 hex digest.
            switch(loginResult = this.midlet.doLogin(this.midlet.currentName, this.midlet.currentPasswd == null?"":PortalCanvas.md5Hex(this.midlet.currentPasswd))) {
            case 0:
		this.midlet.processLoggedIn();
		break;
            case 1:
            case 2:
               message = MEClientMIDlet.bundleOf(this.midlet).getString(4012);
               break;
            case 8:
		MEClientMIDlet.bundleOf(this.midlet).getString(4017);
                message = MEClientMIDlet.bundleOf(this.midlet).getString(4047);
                break;
            case 10:
            case 15:
               message = MEClientMIDlet.bundleOf(this.midlet).getString(4019);
               break;
            case 11:
               message = MEClientMIDlet.bundleOf(this.midlet).getString(4047);
               break;
            case 13:
               message = MEClientMIDlet.bundleOf(this.midlet).getString(4033);
               break;
            case 16:
            case 17:
               // Codes 16 to 19 handle their own follow-up and leave the message null, so no error
               // dialog is shown after them.
               MEClientMIDlet.runSubscribeFallback(this.midlet);
               message = null;
               break;
            case 18:
		// The application exits only when the dialog returns 4; any other choice just ends the
		// login attempt.
		if(this.midlet.getCanvas().showDialog(this.midlet.getBundle().getString(3055), 0, 0, 4, 5) == 4) {
         		this.midlet.requestApplicationExit();
		}
		message = null;
		break;
	    case 19:
		MEClientMIDlet.runSubscribe(this.midlet);
		message = null;
		break;
	    default:
                // An unlisted login code is put into the text, so a result of 7 shows the
                // formatted message with "7".
                message = MEClientMIDlet.bundleOf(this.midlet).getFormattedString(4016, String.valueOf(loginResult));
            }
         } else {
            switch(code) {
            // A connect failure of -1 has its own message. Any other non-zero code is shown as a
            // number.
            case -1:
               message = MEClientMIDlet.bundleOf(this.midlet).getString(4029);
               break;
            default:
               message = MEClientMIDlet.bundleOf(this.midlet).getFormattedString(4031, String.valueOf(code));
            }
         }

         // Dialogs of types 4 and 1 are removed first so that earlier dialogs are not left stacked
         // behind the error.
         if(message != null) {
            MEClientMIDlet.canvasOf(this.midlet).removeDialogsOfType(4);
            MEClientMIDlet.canvasOf(this.midlet).removeDialogsOfType(1);
            MEClientMIDlet.canvasOf(this.midlet).showDialog(message, 1, 0, 4, 0);
         }
      }
      break;
   case 102:
	// Logout is tried only when the roster is loaded, and its exceptions are ignored. The finally
	// block still disconnects and clears the session, even if logout fails.
	if(MEClientMIDlet.clientOf(this.midlet).isConnected() ) {
		try {
			if (MEClientMIDlet.clientOf(this.midlet).isRosterLoaded() ) {
				MEClientMIDlet.clientOf(this.midlet).logout();
			}
		}
		 catch(Exception e) {}
		finally {
         		MEClientMIDlet.clientOf(this.midlet).disconnect();
			MEClientMIDlet.setSession(this.midlet, (ClientSession)null);
		}
	}
      break;
   case 201:
      ObtainChannelListResult listResult = MEClientMIDlet.clientOf(this.midlet).roster.fetchChannelListByIds(new int[]{ 1, 2 });
      // The code starts at 10 and becomes 11 only when the list fetch returns result code 1, so
      // the screen is told about failure by default.
      code = 10;
      if(listResult.resultCode == 1) {
         RoomGroupChannel[] groupChannels = listResult.multiChannels;
         // The store stays non-hierarchical while groups and rooms are added and the tree is
         // rebuilt. It is switched back only after all three steps finish.
         MEClientMIDlet.channelStoreOf(this.midlet).hierarchical = false;

         for(int i = 0; i < groupChannels.length; ++i) {
            MEClientMIDlet.channelStoreOf(this.midlet).addNode(groupChannels[i]);
         }

         RoomChannel[] roomChannels = listResult.publicChannels;

         for(int i = 0; i < roomChannels.length; ++i) {
            MEClientMIDlet.channelStoreOf(this.midlet).addRoom(roomChannels[i]);
         }

         MEClientMIDlet.channelStoreOf(this.midlet).rebuildTree();
         MEClientMIDlet.channelStoreOf(this.midlet).hierarchical = true;
         code = 11;
      }

      if(this.context != null) {
         ((RoomListScreen)this.context).onResult(code);
      }
      break;
   case 202:
      // The param must be a RoomChannel. The join status is passed to the room list screen
      // unchanged.
      RoomChannel channel = (RoomChannel)this.param;
      MEClientMIDlet.canvasOf(this.midlet).showDialog(MEClientMIDlet.bundleOf(this.midlet).getFormattedString(3020, channel.name), 0, 5000, 0, 2);
      int status = MEClientMIDlet.joinChannelOf(this.midlet, channel);
      if(this.context != null) {
	((RoomListScreen)this.context).onJoinResult(status);
      }
      break;
   case 301:
      ChatUser user = (ChatUser)this.param;
      ObtainProfileResult profileResult;
      // Only result code 0 stores the profile and refreshes the form. On failure the user's old
      // profile stays and no callback runs.
      if((profileResult = MEClientMIDlet.clientOf(this.midlet).roster.fetchProfile(user.username)).resultCode == 0) {
         user.profile = profileResult.profile;
         if(this.context != null) {
		((ProfileForm)this.context).loadProfile(user.profile);
         }
      }
      break;
   case 302:
      break;
   case 401:
      // On success the contact screen is shown first, and then the statuses for "CBE" are fetched.
      // The list is marked and refreshed only if that fetch returns 0.
      if(MEClientMIDlet.sessionOf(this.midlet).loadGroups()) { 
         this.midlet.display(1,null);
         	ImGetStatusResult siteInfo;
		if ((siteInfo = MEClientMIDlet.sessionOf(this.midlet).fetchStatuses("CBE")).resultCode == 0) { 
			this.midlet.contactListUI.contactList.findContact("CBE").markLoaded();
			this.midlet.contactListUI.contactList.refreshList();
		}
      } else {
         MEClientMIDlet.canvasOf(this.midlet).showDialog(MEClientMIDlet.bundleOf(this.midlet).getString(4015), 1, 0, 4, 0);
      }
      break;
   case 901:
	this.midlet.realStartApp();
	break;
   case 902:
	// Waits two seconds before starting the application; an interruption here lands in the catch
	// below.
	Thread.sleep(2000l);
	this.midlet.realStartApp();
	break;
   case 903:
	this.midlet.notifyDestroyed();
	break;
   }
	}
	catch (Exception e) {
            MEClientMIDlet.canvasOf(this.midlet).removeDialogsOfType(4);
            MEClientMIDlet.canvasOf(this.midlet).removeDialogsOfType(1);
            MEClientMIDlet.canvasOf(this.midlet).showDialog(MEClientMIDlet.bundleOf(this.midlet).getString(4006), 1, 0, 4, 0);
	}
   }

   private int runCommand;
   private Object context;
   private Object param;
   private final MEClientMIDlet midlet;

}
