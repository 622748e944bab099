/*
 * Extension functions that convert Flowable, Single and Completable between RxJava 2 and RxJava 3
 * types through RxJavaBridge, so streams of both versions can be chained.
 */
package co.amity.rxbridge

import hu.akarnokd.rxjava3.bridge.RxJavaBridge

fun <T : Any> io.reactivex.Flowable<T>.toRx3(): io.reactivex.rxjava3.core.Flowable<T> = RxJavaBridge.toV3Flowable(this)

fun <T : Any> io.reactivex.rxjava3.core.Flowable<T>.toRx2(): io.reactivex.Flowable<T> = RxJavaBridge.toV2Flowable(this)

fun <T : Any> io.reactivex.rxjava3.core.Single<T>.toRx2(): io.reactivex.Single<T> = RxJavaBridge.toV2Single(this)

fun io.reactivex.rxjava3.core.Completable.toRx2(): io.reactivex.Completable = RxJavaBridge.toV2Completable(this)
