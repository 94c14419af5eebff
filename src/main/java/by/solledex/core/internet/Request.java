package by.solledex.core.internet;

import android.os.Bundle;

import by.solledex.core.ServerEnvironment;
import by.solledex.core.account.auth.AuthModel;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.Log;

import java.util.Map;

/**
 * Runnable for one queued network call; the outcome decides whether it is retried, re-queued after
 * an auth refresh, or handed to requestDone.
 */
public class Request implements Runnable {

    private String TAG = Request.class.getSimpleName();

    /**
     * The id is taken once at construction, so a retry that re-queues this same object keeps its
     * log prefix.
     */
    private final String requestId = "ireq_" + InternetQueue.getNewRequestId();
    private final Endpoint endpoint;
    private final InternetCallback internetCallback;

    public Request(Endpoint endPoint) {
        this.endpoint = endPoint;
        this.internetCallback = null;
    }

    public Request(Endpoint endPoint, InternetCallback ic) {
        this.endpoint = endPoint;
        this.internetCallback = ic;
    }

    public String getRequestId() {
        return requestId;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public InternetCallback getInternetCallback() {
        return internetCallback;
    }

    @Override
    public void run() {
        // Check whether this is an OAUTH request
        boolean isOauth = (endpoint.getEND_TAG() == EndpointDefs.endptTags.OAUTH);

        // OAUTH requests skip the URL check below and always go to the network.
        if (isOauth) { // If the request is of Type.OAUTH print the time that the
            // credentials expire.
            Map<String, String> params = endpoint.getBodyParams();
            // Only logs a body parameter; nothing here reads it back.
            Log.d(TAG, requestId + "  oauth expiry: " + params.get("expires_##@*)(*@##"));
        } else if (endpoint.getUrl().equals(ServerEnvironment.getEnvironment().getUrl())) { // The endpoint has no URL of its own yet

            Log.e(TAG, requestId + " NOT READY: " + endpoint.getEND_TAG());

            // An endpoint whose URL is still the bare environment URL is released from the queue
            // without any network call or callback.
            InternetQueue.getQueue().requestDone(this);
            return;
        }

        // Send the request to the thread pool
        Log.d(TAG, requestId + " adding to Threadpool: " + TAG);
        // Blocks this thread until the network layer returns a response.
        InternetResponse response = Internet.getInternet().getNetworkData(this);
        Log.d(TAG, requestId + " out of Threadpool");

        // Check to see if the request was a success(SUCCESS) or a failure(FAILED)
        if (response.getResponseCode() == InternetResponse.RESPONSE.SUCCESS || InternetResponse.RESPONSE.FAILED == response.getResponseCode())
            endpoint.setRetries(0);


        // If the response code of the request was a SUCCESS continue
        if (response.getResponseCode() == InternetResponse.RESPONSE.SUCCESS) {
            // The transformer gets successful responses for caching; non-OAUTH failures go to
            // sendCallback further down.
            InternetDataTransformers.transformer().formatAndCache(response); // Put it into the cache
        } else { // Otherwise look into the failure further

            if (isOauth) {

                // If the response from the network gave us a BAD_REQUEST status code (Status codes can be viewed in Internet.java) then
                if (response.getStatusCode() == Internet.STATUS.BAD_REQUEST) {

                    // The error body is matched as raw JSON text, so a change in spacing or key
                    // order on the server side stops the match.
                    String content = response.getContent().toString();

                    // Only an invalid refresh token triggers a new auth; any other bad OAUTH
                    // request is forgotten.
                    if (content.contains("error\":\"invalid_grant") && content.contains("error_description\":\"Invalid refresh token:"))
                        beginAuthRequest();
                    else WallabyApi.getApi().forget(endpoint); // otherwise forget the request


                    // A BAD_REQUEST on OAUTH is never retried.
                    endpoint.setRetries(0);


                } else if (response.getStatusCode() == Internet.STATUS.UNAUTH) {
                    // An UNAUTH OAUTH response is still passed to the cache so its consumers see
                    // it.
                    InternetDataTransformers.transformer().formatAndCache(response); // Put it into the cache
                }

            } else {

                // 401 and 403 both start a credential refresh before the callback is sent.
                if (response.getStatusCode() == Internet.STATUS.UNAUTH || response.getStatusCode() == Internet.STATUS.FORBIDDEN) {

                    beginAuthRequest();

                } else if (response.getStatusCode() == Internet.STATUS.BAD_REQUEST) { // Bad request

                    // Zero retries here makes the ERROR branch below skip the re-queue.
                    endpoint.setRetries(0); // stop retrying and just return fail
                }

                // Since it is not an Oauth Type it needs to pass through the data transformer and send a callback
                InternetDataTransformers.transformer().sendCallback(response, new Bundle());
            }

            // Check to see if the request has a response code of error
            if (response.getResponseCode() == InternetResponse.RESPONSE.ERROR && response.getStatusCode() != Internet.STATUS.NOT_FOUND) {
                // Retry errors other than 404 while retries are left
                if (endpoint.getRetries() > 0) {
                    // Retries fall only on ERROR responses other than 404; each re-queue spends
                    // one retry, so a count of 3 gives at most 4 attempts.
                    Log.d(TAG, requestId + " Network request failed with responseCode code: " + response.getResponseCode().toString() + " and network status code: " + response.getStatusCode());
                    endpoint.setRetries(endpoint.getRetries() - 1);
                    InternetQueue.getQueue().addToQueue(this); // Retry the request
                }
            } else if (response.getResponseCode() == InternetResponse.RESPONSE.FAILED) { // The request has a response code of FAILED
                // so the request needs to stop trying
                Log.d(TAG, requestId + " Network request threw error: " + response.getContent().toString() + " with responseCode code: " + response.getResponseCode().toString() + " and network status code: " + response.getStatusCode());
                endpoint.setRetries(0);
                // A FAILED response is done at once; ERROR responses with no retries left are not
                // handed to requestDone here.
                InternetQueue.getQueue().requestDone(this);
            }
        }
    }

    private void beginAuthRequest() {
        // ask the auth model to refresh the credentials
        AuthModel.getInstance().refreshAuth();
    }


    /**
     * Fires the caller's callback with false, or only logs when none was given.
     */
    private void runCallbacks() {

        InternetCallback callback = getInternetCallback();
        String requestId = getRequestId() + " ";


        // Check to see if the endpoint had a callback declared, if so then execute it
        if (callback != null) {
            Log.d(TAG, requestId + " callback");

            callback.done(false);
        } else {
            Log.d(TAG, requestId + " NO callback");
        }
    }
}
