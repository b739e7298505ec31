package app.rtm.chat.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Hands each posted event to the screens subscribed to events().
 */
class EventBus {
    private val subject = PublishSubject.create<Any>()

    fun post(event: Any) = subject.onNext(event)

    fun events(): Observable<Any> = subject
}
