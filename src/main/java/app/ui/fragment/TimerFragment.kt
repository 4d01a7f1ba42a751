package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.brirotix.app.R

/**
 * Sheet that picks a duration in hours and 5-minute steps, then sets the sleep timer to it.
 */
class TimerFragment : DraggableSheet {
    constructor(parent: BaseFragment) : super(parent)

    /**
     * The no-argument constructor passes no parent.
     */
    constructor() : super(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hp: NumberPicker = view.findViewById(R.id.hourPicker)
        hp.minValue = 0
        hp.maxValue = 12
        // Picker index i shows "ih", so the index equals the hour count from 0 to 12.
        hp.displayedValues = arrayOf<String>("0h", "1h", "2h", "3h", "4h",
                "5h", "6h", "7h", "8h", "9h", "10h", "11h", "12h")
        val mp: NumberPicker = view.findViewById(R.id.minutePicker)
        mp.minValue = 0
        mp.maxValue = 11
        // Picker index i shows i*5 minutes, so index 11 is 55 min.
        mp.displayedValues = arrayOf<String>("0 min", "5 min", "10 min", "15 min", "20 min",
                "25 min", "30 min", "35 min", "40 min", "45 min", "50 min", "55 min")

        // Minutes are hp*60 + mp*5; the listener sets the deadline, starts the timer and closes.
        view.findViewById<View>(R.id.submitButton).setOnClickListener(SleepTimerSetListener(hp, mp, this))
        view.findViewById<View>(R.id.cancelButton).setOnClickListener(SleepTimerCancelListener(this))
    }
}
