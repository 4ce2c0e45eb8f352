package pl.fenvitix.android.jellyfish.users;

import pl.fenvitix.android.jellyfish.data.UserRepository;

public interface UserStoreProvider {

    UserRepository getUserStore();
}
