/*
 * Turns a finished internet response into cached data according to its endpoint's data type, then
 * reports back to whoever asked. formatAndCache is the entry point: 304 and 204 responses only set
 * a flag in the result bundle, lists and maps are parsed with getListFromJsonArray or
 * getJsonObject and written into the shared WallabyApi cache, and OAUTH maps go through
 * handleOauth, which decides the VERIFIED flag. Whatever branch runs, the request is then marked
 * done on InternetQueue before sendCallback hands the bundle and a success flag to the request's
 * callback.
 */
package by.solledex.core.internet;

import android.os.Bundle;

import by.solledex.core.BaseApp;
import by.solledex.core.ServerEnvironment;
import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.ExpiringList;
import by.solledex.core.datastore.ExpiringString;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.Log;
import by.solledex.core.other.MappedPairs;
import by.solledex.core.other.Util;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p/>
 * Transforms the returned data from an internet request depending on it's content type and endpoint data type.  Handles the logging lines as well
 * to avoid taking memory resources up storing the string to then tell us how big it is.
 */
public class InternetDataTransformers {
   private static final String TAG = InternetDataTransformers.class.getSimpleName();
   /**
    * Shared cache that every branch writes parsed results into; fetched once when the class loads.
    */
   private static final        WallabyApi  api         = WallabyApi.getApi();

   /**
    * Eagerly built single instance; the private constructor keeps it the only one.
    */
   private static final InternetDataTransformers transformer = new InternetDataTransformers();

   private InternetDataTransformers () {
   }

   public static InternetDataTransformers transformer () {
      return transformer;
   }

   public void formatAndCache ( InternetResponse response ) {
      Log.d ( TAG, response.getRequest ().getRequestId () + " Received response for: " + response.getEndpoint ().getId () + "  with Content-Type: " + response
            .getContentType () );
      // Starts empty and is only filled for 304, 204 or OAUTH responses, so for other data types
      // sendCallback finds no bundle to pass on.
      Bundle responseBundle = new Bundle ();
      // A 304 or 204 skips parsing entirely, so the cached value for the endpoint is left
      // untouched and only the status flag reaches the callback.
      if ( response
            .getStatusCode () == Internet.STATUS.NOT_MODIFIED ) {
         responseBundle.putBoolean ( Internet.STATUS.NOT_MODIFIED.name (), true );

      } else if ( response
            .getStatusCode () == Internet.STATUS.NO_CONTENT ) {
         responseBundle.putBoolean ( Internet.STATUS.NO_CONTENT.name (), true );
      } else {
         switch ( response.getEndpoint ().getDataType () ) {
            case LIST:
               Log.d ( TAG, response.getRequest ().getRequestId () + " Retrieved list." );
               // The helper returns an empty list rather than null on empty or unparsable content,
               // so such a body replaces the cached list with an empty one.
               ExpiringList<JSONObject> resultList = getListFromJsonArray ( response );
               if ( resultList != null ) {
                  api.updateListEndpoint ( response.getEndpoint (), resultList );
               }
               break;
            case MAP:
               Log.d ( TAG, response.getRequest ().getRequestId () + " Retrieved map." );
               JSONObject jsonObj = getJsonObject ( response );
               // The OAUTH check runs before the null check, so even a missing or unparsable body
               // reaches handleOauth, which writes to the OAUTH map itself and so bypasses the
               // generic map update below.
               if ( response.getEndpoint ().getEND_TAG () == EndpointDefs.endptTags.OAUTH ) {
                  responseBundle = handleOauth ( api, response, responseBundle, jsonObj );
                  break;
               }
               if ( jsonObj != null ) {
                  MappedPairs datamap = new MappedPairs ();
                  try {
                     // Each value is stored through String.valueOf, so nested objects or arrays
                     // are cached as their JSON text.
                     for ( Iterator i = jsonObj.keys (); i.hasNext (); ) {
                        String key = ( String ) i.next ();
                        datamap.put ( key, String.valueOf ( jsonObj.get ( key ) ) );
                     }
                  } catch ( JSONException jse ) {
                     Log.e ( TAG, response.getRequest ().getRequestId () + " " + Util.getStackTrace ( jse ) );
                  }
                  // Sits outside the try, so if a JSONException stops the loop part way, the keys
                  // copied so far are still cached.
                  api.updateMapEndpoint ( response.getEndpoint (), datamap );
               }
               break;

            case STRING:
               // String endpoints keep the raw body unparsed, with an 18 hour expiry.
               api.updateStringEndpoint ( response.getEndpoint (), new ExpiringString ( WallabyApi.EXPIRE_18_HOURS_MS, response.getContent ().toString () ) );
               break;
            case BINARY:
               // TODO Binary transformation
               break;
            default:
               Log.d ( TAG, response.getRequest ().getRequestId () + " UNDEFINED Content-Type: " + response.getContentType () );
               break;
         }
      }
      // Marking the request done first clears the queue's authenticating flag when this is the
      // tracked auth request and wakes the queue runner, before any callback code runs.
      InternetQueue.getQueue ().requestDone ( response.getRequest () );
      sendCallback ( response, responseBundle );
   }

   /**
    * Handles formatting of 'error_description' response as well as putting stuff into the map for the OAUTH endpoint.
    */
   public static Bundle handleOauth ( WallabyApi api, InternetResponse response, Bundle responseBundle, JSONObject jsonObj ) {
      // an unparsable or empty response is treated as an unknown auth response
      if ( jsonObj == null ) {
         // With an empty object the result is decided by the request's own body params alone, for
         // example a confirm_code grant_type still lands in the confirm_code branch.
         jsonObj = new JSONObject ();
      }
      MappedPairs datamap = new MappedPairs ();
      // Five minutes in seconds, used both for the default lifetime and as the safety margin.
      final long MINUTES_5_S = 300;
      // Request body params go in first, so any response key with the same name overwrites them.
      datamap.putAll ( response.getEndpoint ().getBodyParams () );
      try {

         for ( Iterator i = jsonObj.keys (); i.hasNext (); ) {
            String key = ( String ) i.next ();
            datamap.put ( key, String.valueOf ( jsonObj.get ( key ) ) );
            Log.d ( TAG, response.getRequest ().getRequestId () + " OAUTH_MAP: " + key );
         }
      } catch ( JSONException jse ) {
         Log.e ( TAG, response.getRequest ().getRequestId () + " JSonException: " + Util.getStackTrace ( jse ) );
      }
      if ( BaseApp.getInstance ().isDebugMode () ) {
         datamap.put ( "server", ServerEnvironment.getEnvironment ().getUrl () );
      }

      datamap.put ( "expires_##@*)(*@##", "-1" );
      // expires_in is in seconds; 300 seconds are taken off and the rest turned into milliseconds.
      // For expires_in 3600 the expiry is now plus (3600 - 300) * 1000 = 3,300,000; when absent
      // the default 1500 gives (1500 - 300) * 1000 = 1,200,000.
      datamap.put ( "expire_time", String.valueOf ( Util.now () + ( ( jsonObj.optLong ( "expires_in", ( MINUTES_5_S * 5 ) ) - MINUTES_5_S ) * 1000 ) ) );

      // The credential fields copied in from the body params are removed before the map is written
      // to the cache.
      if ( datamap.containsKey ( "password" ) ) {
         datamap.remove ( "password" );
      }
      if ( datamap.containsKey ( "code" ) ) {
         datamap.remove ( "code" );
      }
      datamap.remove ( "client_id" );
      datamap.remove ( "client_secret" );
      if ( BaseApp.getInstance ().isDebugMode () ) {
         Set<String> keys = datamap.keySet ();
         for ( String key : keys ) {
            Log.d ( TAG, response.getRequest ().getRequestId () + " tx key: " + key );
         }
      }

      // NOT VERIFIED
      if ( datamap.containsKey ( "error_description" ) ) {
         // If error_description is present but neither test matches, no VERIFIED key is put at
         // all; the getBoolean check below then reads it as false.
         if ( datamap.get ( "error_description" ).equals ( "Invalid code." ) || ( datamap.containsKey ( "error" ) && datamap.get ( "error" ).equals ( "unauthorized" ) ) ) {
            responseBundle.putBoolean ( "VERIFIED", false );
         } else if ( datamap.containsKey ( "error" ) && datamap.get ( "error" ).equals ( "invalid_grant" ) ) { // not verified anymore.
            // invalid_grant means a previously valid grant was refused, so besides marking
            // unverified the app is shut down through BaseApp.
            responseBundle.putBoolean ( "VERIFIED", false );
            // log out
            BaseApp.getInstance ().shutdown ( true );
         }

      } else if ( datamap.containsKey ( "token_type" ) && datamap.get ( "token_type" ).equals ( "bearer" ) ) {
         // A bearer token_type in the response is the only case that marks the auth as verified.
         responseBundle.putBoolean ( "VERIFIED", true );
         Log.d ( TAG, response.getRequest ().getRequestId () + " Auth verified." );

      } else if ( datamap.containsKey ( "grant_type" ) && datamap.get ( "grant_type" ).equals ( "confirm_code" ) ) {
         // grant_type normally comes from the request's body params, so a confirm_code request
         // that got no error or token ends here as unverified.
         responseBundle.putBoolean ( "VERIFIED", false );

      } else {
         Log.e ( TAG, response.getRequest ().getRequestId () + " Unknown response from AUTH: " );
         Util.logMapContents ( TAG, datamap );
         responseBundle.putBoolean ( "VERIFIED", false );
      }
      // getBoolean returns false when the key is missing; only a verified response clears the old
      // OAUTH map before the new one is written.
      if ( responseBundle.getBoolean ( "VERIFIED" ) ) {
         api.forget ( EndpointDefs.OAUTH_MAP () );
      }
      api.updateMapEndpoint ( EndpointDefs.OAUTH_MAP (), datamap );

      // Tokens are persisted only when AuthStore already reports a logged-in state.
      if ( AuthStore.getInstance ().isLoggedIn () ) {
         AuthStore.getInstance ().storeAuthTokens ();
      }

      return responseBundle;
   }

   /**
    * Send the callback for the request.
    */
   void sendCallback ( InternetResponse response, Bundle responseBundle ) {
      // Requests without a callback are allowed; their result is only cached.
      InternetCallback callback = response.getRequest ().getInternetCallback ();
      String requestId = response.getRequest ().getRequestId () + " ";
      if ( callback != null ) {
         Log.d ( TAG, requestId + " callback" );

         // An empty bundle is not set as args, so the callback keeps whatever args it already had.
         if ( responseBundle.size () > 0 ) {
            callback.setArgs ( responseBundle );
            if ( BaseApp.getInstance ().getBuildMode () == BaseApp.BuildMode.DEBUG_FULL ) {
               Set<String> keys = responseBundle.keySet ();
               for ( String key : keys ) {
                  Log.d ( TAG, requestId + key + " : " + responseBundle.get ( key ) );
               }
            }
         } else {
            Log.d ( TAG, requestId + " NO callback response bundle." );
         }
         // The success flag comes from the response code, independent of whether a bundle was
         // passed.
         callback
               .done ( response.getResponseCode () == InternetResponse.RESPONSE.SUCCESS );

      } else {
         Log.d ( TAG, requestId + " NO callback" );
      }
   }

   /**
    * Converts a json array to a list.  If there is a problem with the tokening of json, this returns an empty list.
    */
   private ExpiringList<JSONObject> getListFromJsonArray ( InternetResponse response ) {
      JSONTokener        tokener;
      ExpiringList<JSONObject> list;
      JSONArray          jsonArray;
      JSONObject         jsonObject;
      tokener = new JSONTokener ( response.getContent ().toString () );
      // Empty content skips parsing and falls through to the empty list at the end.
      if ( tokener.more () ) {
         try {
            BaseApp.BuildMode buildMode = BaseApp.getInstance ().getBuildMode ();
            Object            json      = tokener.nextValue ();
            if ( json instanceof JSONArray ) {
               jsonArray = ( JSONArray ) json;
               list = new ExpiringList<> ();
               Log.d ( TAG, response.getRequest ().getRequestId () + " JSON ARRAY found: " + ( ( JSONArray ) json ).length () );
               for ( int index = 0; index < jsonArray.length (); index++ ) {
                  if ( buildMode == BaseApp.BuildMode.DEBUG_FULL ) {
                     if ( index == 0 ) {
                        Log.d ( TAG, response.getRequest ().getRequestId () + " list index: " + index + " : " + jsonArray
                              .getString ( index ) );
                     }
                  }
                  // getString turns each element into text, so object elements are stored as their
                  // JSON strings.
                  list.add ( jsonArray.getString ( index ) );
               }
               return list;
            } else if ( json instanceof JSONObject ) {
               jsonObject = ( JSONObject ) json;
               list = new ExpiringList<> ();
               Log.d ( TAG, response.getRequest ().getRequestId () + " JSON OBJECT found: " + ( ( JSONObject ) json ).length () );
               if ( buildMode == BaseApp.BuildMode.DEBUG_FULL ) {
                  Log.d ( TAG, response.getRequest ().getRequestId () + " list Object toString: " + jsonObject.toString () );
               }
               // A single top-level object is wrapped as a one-element list holding its JSON text.
               list.add ( jsonObject.toString () );
               return list;
            }
         } catch ( JSONException jse ) {
            Log.e ( TAG, response.getRequest ().getRequestId () + "  " + response.getEndpoint ().getId () + Util.getStackTrace ( jse ) );
         }
      }
      // Reached for empty content, a top-level value that is neither array nor object, or a parse
      // error.
      list = new ExpiringList<> ();
      return list;
   }

   /**
    * Parses the response content as a json object.  If the content is empty, not a json object or can't be tokened, this returns null.
    */
   private JSONObject getJsonObject ( InternetResponse response ) {
      // Unlike the list helper, every failure here yields null, which callers must check.
      JSONTokener tokener = new JSONTokener ( response.getContent ().toString () );
      if ( tokener.more () ) {
         try {
            long start = Util.now ();
            Log.d ( TAG, response.getRequest ().getRequestId () + " Start tokening json." );
            Object json = tokener.nextValue ();
            Log.d ( TAG, response.getRequest ().getRequestId () + " Finished tokening json in: " + ( Util.now () - start ) + "ms" );
            if ( json instanceof JSONObject ) {
               Log.d ( TAG, response.getRequest ().getRequestId () + " JSON found: " + ( ( JSONObject ) json ).length () );
               if ( BaseApp.getInstance ().getBuildMode () == BaseApp.BuildMode.DEBUG_FULL ) {
                  Log.d ( TAG, response.getRequest ().getRequestId () + " JSON Object toString: " + ( ( JSONObject ) json ).toString () );
               }
               return ( JSONObject ) json;
            } else {
               Log.d ( TAG, response.getRequest ().getRequestId () + " Found to be NOT JSONObject." );
            }
         } catch ( JSONException jse ) {
            Log.e ( TAG, response.getRequest ().getRequestId () + " JSONException for: " + response.getEndpoint ().getId () + Util
                  .getStackTrace ( jse ) );
         }
      } else {
         Log.d ( TAG, response.getRequest ().getRequestId () + " no json content." );
      }

      return null;
   }

}
