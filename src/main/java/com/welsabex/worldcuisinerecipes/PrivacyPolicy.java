/*
 * Shows a privacy policy screen as a Fragment: it inflates a layout, fills a text view with a
 * fixed block of HTML-formatted policy text, and wires a button that asks the system to open a web
 * page in a browser. The layout is inflated in onCreateView and kept in a field, and
 * onActivityCreated then looks up the text view and button in that stored view, so the two
 * callbacks depend on the framework calling them in that order. Apart from the browser intent and
 * an error toast, nothing leaves the fragment; no state is saved or restored.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Plain support-library Fragment with no arguments and no listener interface; everything it
 * displays is hard-coded below, so it can be added to any host activity without setup.
 */
public class PrivacyPolicy extends Fragment {

    /**
     * Set in onCreateView and read in onActivityCreated; it is null until onCreateView has run, so
     * the lookups below would fail if moved earlier in the lifecycle.
     */
    View rootView;
    /**
     * Held as fields only so the listener and setup code can reach them; nothing else in the class
     * reads them after onActivityCreated.
     */
    TextView privacyPolicyText;
    Button privacyWebButton;

    /**
     * The framework recreates fragments through a public no-argument constructor, for example
     * after a configuration change, so this must stay even though it does nothing.
     */
    public PrivacyPolicy() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it twice and make the framework throw. The
        // container is still passed so the layout's root parameters are resolved against it.
        rootView = inflater.inflate(R.layout.privacy_policy, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass call must come first; skipping it makes the support library throw when
        // the fragment is attached.
        super.onActivityCreated(savedInstanceState);
        // The lookup goes through rootView rather than the activity, so the ids only need to exist
        // in the privacy_policy layout.
        privacyPolicyText = (TextView) rootView.findViewById(R.id.privacy);
        // Html.fromHtml treats the newline characters in the string as ordinary whitespace, so
        // visible line breaks come only from the br tags and the heading tags. The headings are
        // rendered as larger bold text inside the single TextView, and any change to the wording
        // happens in this one literal, which is not translated through string resources.
        privacyPolicyText.setText(Html.fromHtml("\n" +
                "<h1><b>Privacy Policy \n</h1></b><br>\n" +
                "This recipe application provides Privacy Policy to inform you of our policies and procedures regarding the collection, use and disclosure of personal information we receive from users of the application. This Privacy Policy may be updated from time to time. We will notify you of any material changes by posting the new Privacy Policy on the Site. You are advised to consult this policy regularly for any changes. Unless otherwise defined in this Privacy Policy, terms used in this Privacy Policy have the same meanings as in our Terms of Service.<br>\n"+
                "As used in this policy, the terms 'using' and 'processing' information include using cookies on a computer, subjecting the information to statistical or other analysis and using or handling information in any way, including, but not limited to collecting, storing, evaluating, modifying, deleting, using, combining, disclosing and transferring information within our organisation or among our affiliates within the United States or internationally.\n"+
                "<br>\n"+
                "<h3><b>Information Collection and Use\n</h3></b><br>\n"+
                "Content of this recipe app , taken from internet and other food related blogs based on their terms and conditions.\n"+
                "<br>\n"+
                "We automatically collect user data from your internet browser and mobile application during the course of providing our services through the use of cookies or similar technology. This data includes the pages you request, your computer environment, and information regarding how you use our services as well as your activity on an advertisers site. We analyze such data for the purposes of improving the quality of our services and personalizing the advertisements displayed within them. This data cannot be used to identify specific individuals, and is therefore considered non-personal information. We will strive to treat your information in an appropriate manner, in accordance with its nature and the circumstances under which it is handled. For example, when non-personal information is combined with personal information, we will treat the combined information as personal information for the purposes of this Privacy Policy.\n" +
            "<br>\n"+
            "We may also use third parties to collect usage analytics for our Site and the Services we offer. These third parties will place their own cookies to collect traffic and activity data in order to deliver us relevant metrics and information. We do not share any personal information of our users with these parties, but we may share anonymized or aggregated information with them to help improve our Site and the Services we offer. The collection of this data by these third parties is subject to their own privacy policy. For more information visit: Firebase Google Analytics\n"+
            "<br>\n"+
            "To deliver advertisements that relate to your interests, we display targeted advertisements during the provision of our services. If you do not wish to receive advertisements with this level of relevance, you can opt-out by following the directions below. Opting out of targeted advertising applies only to the internet browser or application in which you have changed settings. If you change your internet browser, delete cookies, or change your device to new computer or smartphone, and wish to use our services without targeted advertisements, you will need to change the appropriate settings once more.\n"+
            "<br>\n"+
            "All personal information collected by us will be judiciously handled and will not be provided or disclosed to any third party without your consent.\n"+
            "<br>\n"+
            "In the event that we outsource handling of personal information to a third party pursuant to your consent, we will take reasonable care in urging that the designated third party handle such data judiciously and take measures to prevent unintended disclosure or leakage.\n"+
            "<br>\n"+
            "As a corporation entrusted with important personal information, we will strive to obey all applicable laws, regulations and guidelines on personal information protection.\n"+
            "<br>\n"+
            "We will implement all reasonable safety measures and prevention and/or remedial measures in dealing with personal information leakage, loss or damage, so that you are able to feel safe in providing us with your personal information.\n"+
            "<br>\n"+
            "We will continue to maintain and enhance our data protection management system to safeguard the handling and protection of your personal information.\n" +
            "<br>\n"+
            "<h3><b>Application Usage Information\n</h3></b><br>\n"+
            "When you use the Application, our servers will automatically record information that your mobile device sends or transmits, including, but not limited to, the model and device ID number of your mobile device, user settings, and information about your use of the Application. We only store, track and monitor general usage and not information specific to any user. We use this information to provide and improve the Services, develop new products, and offer products and services that may be of interest to you.\n" +
            "<br>\n"+
            "<h3><b>Use of storage and camera of device by the application\n</h3></b><br>\n"+
            "We use device storage permission to store data related to content of our application and it will not contain any personal information.  Users can also upload recipe images to process them for obtaining required information. We will not store these images for any purpose. You can see more policy information about this at : Google cloud platform (Google cloud vision)\n"+
            "<br>\n"+
            "<h3><b>Security\n</h3></b><br>\n"+
            "Our app is very concerned with safeguarding your information. We employ administrative, physical and electronic measures designed to protect your information from unauthorized access, however, despite these efforts, no security measures are perfect or impenetrable and no method of data transmission can be guaranteed against any interception or other type of misuse.\n"+
            "<br>\n"+
            "<h3><b>\nInternational Transfer\n</h3></b><br>\n"+
            "Your information may be transferred to and maintained on computers located outside of your state, province, country or other governmental jurisdiction where the privacy laws may not be as protective as those in your jurisdiction. Your consent to this Privacy Policy followed by your submission of such information represents your agreement to that transfer.\n"+
            "<br>\n"+
            "<h3><b>Links to Other Sites\n</h3></b><br>\n"+
            "Our Site contains links to other websites. If you choose to visit an advertiser by 'clicking on' a banner ad or other type of advertisement, or click on another third party link, you will be directed to that third party's website. The fact that we link to a website or present a banner ad or other type of advertisement is not an endorsement, authorization or representation of our affiliation with that third party, nor is it an endorsement of their privacy or information security policies or practices. We do not exercise control over third party websites. These other websites may place their own cookies or other files on your computer, collect data or solicit personal information from you. Other sites follow different rules regarding the use or disclosure of the personal information you submit to them. We encourage you to read the privacy policies or statements of the other websites you visit.\n"+
            "<br>\n"+
            "<h3><b>Policy For Children\n</h3></b><br>\n"+
            "This Site is not directed to children and we do not knowingly collect personally identifiable information from children under 13. If we become aware that we have collected Personal Information from a child under 13, we will take steps to delete such information from our files as soon as possible.\n" +
            "<br>\n"+
            "<h3><b>Contacting Us\n</h3></b><br>\n"+
            "If you have any questions about this Privacy Policy, please contact us at : privacy@recipes.example"
        ));

        // Uses the same stored root view as the text lookup; if the layout lacks this id the cast
        // succeeds on null and the next line throws a NullPointerException when the screen opens.
        privacyWebButton = (Button) rootView.findViewById(R.id.privacyweb);
        // An anonymous listener keeps an implicit reference to this fragment, which is what lets
        // it call startActivity and getActivity below.
        privacyWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The try covers both building the intent and starting it; the usual failure is
                // ActivityNotFoundException when no installed app can handle a web URI, which
                // would otherwise crash the app.
                try
                {
                    // ACTION_VIEW with an http URI lets the system choose a browser or show a
                    // chooser; the fragment gets no result back and does not track whether the
                    // page loaded.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://recipes.example/privacy.php"));
                    startActivity(browserIntent);
                }
                catch(Exception e)
                {
                    // Any exception from the block above ends here with a generic long toast; the
                    // exception itself is not logged, so the cause is not visible without a
                    // debugger.
                    Toast.makeText(getActivity(),"Sorry something went wrong!",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

}
