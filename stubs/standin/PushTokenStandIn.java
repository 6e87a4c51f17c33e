/*
 * STAND-IN, not the real thing: Google's push service (the Play services registration that gives
 * Firebase messaging its push token) is not here. Firebase messaging takes its token from an
 * instance-id component when one is registered; this registrar (named in the app's manifest, under
 * ComponentDiscoveryService) registers one that hands out one token per process.
 */
package standin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class PushTokenStandIn implements ComponentRegistrar, FirebaseInstanceIdInternal {

    private static final String TOKEN = "push-" + UUID.randomUUID();

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .factory(container -> this).build());
    }

    @Override
    public String getId() {
        return TOKEN.substring(5, 13);
    }

    @Override
    public String getToken() {
        return TOKEN;
    }

    @Override
    public Task<String> getTokenTask() {
        return Tasks.forResult(TOKEN);
    }

    @Override
    public void deleteToken(String senderId, String scope) {
    }

    @Override
    public void addNewTokenListener(NewTokenListener listener) {
    }
}
