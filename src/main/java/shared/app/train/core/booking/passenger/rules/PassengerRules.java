package shared.app.train.core.booking.passenger.rules;

import com.jalrono.train.ixitrain.trainbooking.availabilty.model.BookingConfig;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClass;
import com.jalrono.train.ixitrain.trainbooking.booking.model.Passenger;
import com.jalrono.train.ixitrain.trainbooking.user.model.IrctcCountry;

/**
 * The railway's rules for one passenger of a class: a child of 5 to 11 may go without a berth,
 * men from 60 and women from 58 may take the senior concession, and a foreigner gives a date of birth.
 */
public class PassengerRules {

    private final BookingConfig bookingConfig;

    private final Passenger passenger;

    private final ReservationClass reservationClass;

    public PassengerRules(BookingConfig bookingConfig, Passenger passenger, ReservationClass reservationClass) {
        this.bookingConfig = bookingConfig;
        this.passenger = passenger;
        this.reservationClass = reservationClass;
    }

    public boolean isChildBerthApplicable() {
        return passenger.getAge() >= bookingConfig.getMinPassengerAge() && passenger.getAge() <= 11;
    }

    public boolean isSeniorCitizenConcessionApplicable() {
        int from = passenger.getGender() == Passenger.Gender.FEMALE ? 58 : 60;
        return passenger.getAge() >= from;
    }

    public boolean isDateOfBirthRequired() {
        return !IrctcCountry.INDIA.getCode().equals(passenger.getNationality());
    }
}
