/*
 * Installs the WorkManager delegate before running the start-up provider. From then on, anything
 * that asks WorkManager for its instance, at start-up or in the test, gets the synchronous one
 * built here.
 */
package com.landalin.christmasstimer;

import android.content.Context;

import androidx.startup.InitializationProvider;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Does at each test's start what Android does at the app's start: runs the start-up provider of
 * the manifest. WorkManager gets an in-memory database and runs its work on the test thread.
 */
public final class AppTestRule extends ExternalResource {
    @Override
    protected void before() {
        Context context = RuntimeEnvironment.getApplication();
        // Both executors run each task at once on the calling thread. Enqueued work and its
        // futures are therefore done before enqueue or get returns.
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // The final true selects the in-memory database. setDelegate makes WorkManager.getInstance
        // return this instance.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        Robolectric.setupContentProvider(InitializationProvider.class);
    }
}
