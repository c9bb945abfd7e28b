// Stands in for com.google.android.gms.appindexing.AppIndex (not served), Google's app-indexing
// service, plainly: AppIndex.API is a real play-services-base Api whose client is a local index
// that needs no Play services app; AppIndexApi.start records the page the user views in the
// GoogleApiClient's index and end takes it out again.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppIndex {

    static final Api.ClientKey<IndexClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions>() {
                @Override
                public IndexClient buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                               Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                               GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
                    return new IndexClient(looper, connectionCallbacks);
                }
            }, CLIENT_KEY);

    public static final class AppIndexApi {

        /**
         * Returns nothing, unlike the library's AppIndexApi.start, which returns a PendingResult
         * with the call's Status; here the action is only added to the client's list.
         */
        public static void start(GoogleApiClient googleApiClient, Action action) {
            googleApiClient.getClient(CLIENT_KEY)._listAction.add(action);
        }

        /**
         * This also returns no PendingResult, unlike the library's end; when no started action
         * matches, the list is left as it is.
         */
        public static void end(GoogleApiClient googleApiClient, Action action) {
            List<Action> listAction = googleApiClient.getClient(CLIENT_KEY)._listAction;
            // the caller builds a new Action for end: the one for the same page and type goes
            for (Action actionStarted : listAction) {
                if (actionStarted._strType.equals(action._strType) && actionStarted._thing._uri.equals(action._thing._uri)) {
                    listAction.remove(actionStarted);
                    break;
                }
            }
        }
    }

    // the index of one GoogleApiClient: the actions started and not yet ended
    static final class IndexClient implements Api.Client {
        final List<Action> _listAction = new CopyOnWriteArrayList<>();
        final Handler _handler;
        final GoogleApiClient.ConnectionCallbacks _connectionCallbacks;
        volatile boolean _boolConnected;

        IndexClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            _handler = new Handler(looper);
            _connectionCallbacks = connectionCallbacks;
        }

        // the index is local: it connects at once, reporting on the GoogleApiClient's thread
        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _boolConnected = true;
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    _connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            _boolConnected = false;
        }

        @Override
        public boolean isConnected() {
            return _boolConnected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> setScope) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String strPrefix, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] arrayStrArgs) {
            printWriter.println(strPrefix + "AppIndex actions: " + _listAction.size());
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
