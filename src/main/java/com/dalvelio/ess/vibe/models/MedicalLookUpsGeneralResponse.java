/*
 * Holds the hospital, ailment and specialist lists from one medical lookup response. Each getter
 * sorts its list in place before returning it, so the stored order changes on every call, and any
 * caller already holding the list sees the reordering. The sort puts the entry whose name equals a
 * fixed placeholder text first and orders the rest with case-sensitive String.compareTo, so "Zeta"
 * sorts before "alpha".
 */
package com.dalvelio.ess.vibe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MedicalLookUpsGeneralResponse {
    @SerializedName("MedicalHospitalsList")
    @Expose
    private List<Hospital> hospital;
    @SerializedName("MedicalAilmentsList")
    @Expose
    private List<MedicalAilments> medicalAilmentsList;
    @SerializedName("MedicalSpecialistsList")
    @Expose
    private List<MedicalSpecialists> medicalSpecialistsList;

    public List<Hospital> getHospital() {
        // Keep the placeholder entry first, sort the rest by name
        Collections.sort(hospital, new Comparator<Hospital>() {
            @Override
            public int compare(Hospital lhs, Hospital rhs) {
                // The placeholder match is exact, so "select hospital" in lower case is sorted as
                // an ordinary name.
                if(lhs.getHospName().equals("Select hospital"))
                    return -1;
                else if(rhs.getHospName().equals("Select hospital"))
                    return 1;
                else
                    return lhs.getHospName().compareTo(rhs.getHospName());
            }
        });
        return hospital;
    }

    public List<MedicalAilments> getMedicalAilmentsList() {
        // Example: the names "Fever", "Select ailment type" and "Cough" come back as "Select
        // ailment type", "Cough", "Fever".
        Collections.sort(medicalAilmentsList, new Comparator<MedicalAilments>() {
            @Override
            public int compare(MedicalAilments lhs, MedicalAilments rhs) {
                if(lhs.getAiName().equals("Select ailment type"))
                    return -1;
                else if(rhs.getAiName().equals("Select ailment type"))
                    return 1;
                else
                    return lhs.getAiName().compareTo(rhs.getAiName());
            }
        });
        return medicalAilmentsList;
    }

    public List<MedicalSpecialists> getMedicalSpecialistsList() {
        // The same rule applies with "Select speciality". Each comparison calls getSpName on both
        // elements, so every specialist needs a non-null name before this sort runs.
        Collections.sort(medicalSpecialistsList, new Comparator<MedicalSpecialists>() {
            @Override
            public int compare(MedicalSpecialists lhs, MedicalSpecialists rhs) {
                if(lhs.getSpName().equals("Select speciality"))
                    return -1;
                else if(rhs.getSpName().equals("Select speciality"))
                    return 1;
                else
                    return lhs.getSpName().compareTo(rhs.getSpName());
            }
        });
        return medicalSpecialistsList;
    }
}
