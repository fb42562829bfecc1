package com.dalsato.vericheck.neurotecfleet;

/**
 * A candidate's finger entry: the candidate id and a name (exam number or template file).
 */
public class CandidateFingerScore {

    private String name;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
