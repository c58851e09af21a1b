/*
 * Abstract helper whose two fields take different roles depending on the constructor. With an
 * ActivityDelegate, it registers a MultiReceiver for the subclass's intent filter and later
 * unregisters it. With a Context and a model class, it builds a FileUriLoader. With only a
 * Context, it caches one MenuItemWrapper per CompatMenuItem. Each method casts the fields to the
 * role it expects, so call it only on an instance built for that role.
 */
package com.landalin.adverts;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MenuItem;

import collection.CompactMap;

import fileloader.FileUriLoader;

import java.io.File;

import loader.Loader;
import loader.LoaderFactory;
import loader.LoaderRegistry;

import menu.MenuItemWrapper;

import menucompat.CompatMenuItem;

import receiver.MultiReceiver;

import ui.ActivityDelegate;

public abstract class ReceiverComponent implements LoaderFactory {
    // The Context, or the registered receiver when bound to an ActivityDelegate
    public Object mContextOrReceiver;
    // The model class, the ActivityDelegate, or the cache of wrapped menu items
    public Object mObject;

    public ReceiverComponent(Context context) {
        mContextOrReceiver = context;
    }

    public ReceiverComponent(Context context, Class object) {
        mContextOrReceiver = context;
        mObject = object;
    }

    public ReceiverComponent(ActivityDelegate activity) {
        mObject = activity;
    }

    public void unregisterReceiver() {
        // A null receiver means nothing is registered, so the call does nothing; an
        // IllegalArgumentException for a receiver the context no longer knows is ignored so the
        // field is still cleared.
        MultiReceiver receiver = (MultiReceiver) mContextOrReceiver;
        if (receiver != null) {
            try {
                ((ActivityDelegate) mObject).context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }

            mContextOrReceiver = null;
        }
    }

    public abstract IntentFilter createIntentFilter();

    public abstract int getMenuResId();

    /**
     * Wraps an {@link CompatMenuItem} instance with a {@link MenuItem}.
     * <p>
     * If the menu item is already created, the same object will be returned.
     *
     * @param supportMenuItem the {@link CompatMenuItem} instance to wrap.
     *
     * @return the wrapped {@link MenuItem}.
     */
    public MenuItem wrapMenuItem(final MenuItem supportMenuItem) {
        if (supportMenuItem instanceof CompatMenuItem) {
            final CompatMenuItem supportMenuItem2 = (CompatMenuItem) supportMenuItem;
            // The map is created on the first CompatMenuItem; after that, the same item always
            // returns the same wrapper object.
            if (mObject == null) {
                mObject = new CompactMap(0);
            }
            MenuItem menuItem = (MenuItem) ((CompactMap) mObject).get(supportMenuItem2);
            if (menuItem == null) {
                menuItem = new MenuItemWrapper((Context) mContextOrReceiver, supportMenuItem2);
                ((CompactMap) mObject).put(supportMenuItem2, menuItem);
            }

            return menuItem;
        }

        // Items that are not CompatMenuItem are returned as they are and are not cached.
        return supportMenuItem;
    }

    public abstract void onReceive();

    public void registerReceiver() {
        // Unregistering first keeps at most one receiver registered and leaves the field null, so
        // a new MultiReceiver is built on each registration; an empty filter leaves nothing
        // registered.
        unregisterReceiver();

        IntentFilter filter = createIntentFilter();
        if (filter.countActions() == 0) {
            return;
        }

        if (mContextOrReceiver == null) {
            mContextOrReceiver = new MultiReceiver(this, 2);
        }

        ((ActivityDelegate) mObject).context.registerReceiver((MultiReceiver) mContextOrReceiver, filter);
    }

    @Override
    public Loader build(LoaderRegistry loaderManager) {
        // mObject must hold the model class here; both inner loaders are created for that class,
        // one from File and one from Uri.
        Class modelClass = (Class) mObject;
        return new FileUriLoader((Context) mContextOrReceiver, loaderManager.create(File.class, modelClass), loaderManager.create(Uri.class, modelClass), modelClass);
    }
}
