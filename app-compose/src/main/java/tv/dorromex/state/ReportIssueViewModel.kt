package tv.dorromex.state

import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.call

/**
 * The report-issue form: the JS side sends the report.
 */
class ReportIssueViewModel : ObservableState {
    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    /** This model has no stores. */
    override fun bind(value: V8ValueObject) {}

    fun report_issue(title: String, comment: String) = js.call<Unit, String, String>("report_issue", title, comment)
}
